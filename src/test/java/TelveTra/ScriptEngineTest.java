/*
 * Tests run catalog and inline scripts through the script engine, with small Operation classes
 * that log what they see in the static calls list and emit rows through InputConfig. run loads a
 * named script from the default catalog and sets a connection attribute; runText loads script text
 * directly; both execute the root handler and return the rows drained from a PacketQueue. Further
 * tests evaluate bracket expressions and formatters, check parse and keyword errors, and drive the
 * feed parser, the response renderers and the render keyword.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScriptEngineTest
{
	/** What the test operations saw, in call order. */
	static final List<String> calls = new ArrayList<String>();

	/** Emits one row per value of its Rows input, echoing the input and the connection. */
	public static class EchoOp implements Operation
	{
		@Override
		public void execute(InputConfig config) throws ProcessingException
		{
			ConnectionHolder connection = (ConnectionHolder) config.getAttribute("connection");
			// The connection is the ConnectionHolder that run stores under "connection", so the
			// logged Location is the one run sets.
			calls.add("echo:" + config.getInput("TableName") + ":" + connection.getProperty("Location"));
			// Rows can hold several values, so the loop reads each by index and emits one row per
			// value, each going through newRow, setValue and commit.
			for (int i = 0; i < config.getInputCount("Rows"); i++)
			{
				config.newRow();
				config.setValue("TableName", config.getInput("TableName"));
				config.setValue("Row", config.getInputAt("Rows", i));
				config.commit();
			}
		}
	}

	/** Records its name and every input it was given, then emits that input as a row. */
	public static class RecordOp implements Operation
	{
		@Override
		public void execute(InputConfig config) throws ProcessingException
		{
			TelveTra.Record in = config.getRecord();
			// The logged column list shows which attributes the script passed to the operation.
			calls.add("record:" + in.getColumns());
			TelveTra.Record row = config.newRow();
			// The emitted row takes the input's values, which is what the OAuth test reads back
			// from the pushed row.
			row.reset(in);
			config.commit();
		}
	}

	/** Column listing for sys_indexes: two columns, one of them a key. */
	public static class ColumnsOp implements Operation
	{
		@Override
		public void execute(InputConfig config) throws ProcessingException
		{
			String table = config.getInput("TableName");
			// Only id is marked as a key, so the index listing built on these columns yields a
			// single row.
			String[][] cols = { { "id", "true" }, { "name", "false" } };
			for (String[] c : cols)
			{
				config.newRow();
				config.setValue("TableName", table);
				config.setValue("ColumnName", c[0]);
				config.setValue("IsKey", c[1]);
				config.setValue("DataTypeName", "int");
				config.commit();
			}
		}
	}

	/**
	 * Rebuilt for each test, so registrations made inside one test do not reach the next.
	 */
	ClassRegistry registry;

	@BeforeEach
	void setUp()
	{
		// calls is static and shared by all tests, so it must be emptied before each one.
		calls.clear();
		registry = ClassRegistry.createDefault();
		// The catalog scripts look operations up by these names, each at version 1.
		registry.register("parquetadoListTables", 1, EchoOp.class);
		registry.register("parquetadoCreateTable", 1, RecordOp.class);
		registry.register("parquetadoDropTable", 1, RecordOp.class);
		registry.register("utiladoCloudOAuth", 1, RecordOp.class);
		registry.register("parquetadoListColumns", 1, ColumnsOp.class);
	}

	/** Runs a catalog script with an input given as name/value pairs; returns the pushed rows. */
	List<TelveTra.Record> run(String script, String... input) throws Exception
	{
		// Inputs go through add, so a repeated name such as Rows becomes one multi-valued input;
		// runText uses put instead.
		ParameterMap item = new ParameterMap("_input");
		for (int i = 0; i < input.length; i += 2)
			item.add(input[i], input[i + 1]);
		PacketQueue queue = new PacketQueue();
		RequestContext context = new RequestContext(script, registry, item, queue);
		java.util.Hashtable<String, String> props = new java.util.Hashtable<String, String>();
		props.put("Location", "/data");
		// EchoOp reads Location from this holder.
		context.setAttribute("connection", new ConnectionHolder(props));
		String text = ScriptCatalog.defaultInstance().getScript(script);
		Element root = ElementUtils.load(script, text);
		((ScriptOperation) root.handler).execute(context);
		return queue.drain();
	}

	@Test
	void catalogScriptRunsItsPushedOperation() throws Exception
	{
		// The lowercase name finds the same catalog script that other tests load in uppercase.
		List<TelveTra.Record> rows = run("sys_tables.rsd", "TableName", "t1", "Rows", "a", "Rows", "b");
		assertEquals(List.of("echo:t1:/data"), calls);
		assertEquals(2, rows.size());
		assertEquals("t1", rows.get(0).get("TableName"));
		assertEquals("a", rows.get(0).get("Row"));
		assertEquals("b", rows.get(1).get("Row"));
		// Rows come back as MessageWrapper instances, and the last one reports itself as queued.
		assertTrue(((MessageWrapper) rows.get(1)).isQueued());
	}

	@Test
	void methodSelectsTheNestedScript() throws Exception
	{
		// The data:httpmethod input selects which nested part of the script runs; both branches
		// call RecordOp here, so the test only checks that each run logged one record with
		// TableName.
		run("SYS_TABLES.RSD", "data:httpmethod", "POST", "TableName", "t2");
		run("SYS_TABLES.RSD", "data:httpmethod", "DELETE", "TableName", "t3");
		assertEquals(2, calls.size());
		assertTrue(calls.get(0).startsWith("record:") && calls.get(0).contains("TableName"), calls.get(0));
		assertTrue(calls.get(1).contains("TableName"), calls.get(1));
	}

	@Test
	void checkSetAndCallBuildTheOperationInput() throws Exception
	{
		// The ggl:secret input shows that the script's ignoreprefix keeps attributes with that
		// prefix out of the operation call.
		List<TelveTra.Record> rows = run("GETOAUTHAUTHORIZATIONURL.RSB", "Scope", "files", "ggl:secret", "x");
		assertEquals(1, rows.size());
		TelveTra.Record row = rows.get(0);
		assertEquals("files", row.get("OAuthParam:scope"));
		assertNull(row.get("OAuthParam:access_type"), "an absent input sets nothing");
		assertEquals("CODE", row.get("response_type"));
		assertEquals("GetOAuthAuthorizationURL", row.get("Operation"));
		assertNull(row.get("ggl:secret"), "ignoreprefix keeps ggl: attributes from the call");
	}

	@Test
	void unknownOperationIsNotFound() throws Exception
	{
		// an op whose class is not in the build is not found
		registry.register("parquetadoTestConnection", 1, "NoSuchOperationClass");
		ProcessingException e = assertThrows(ProcessingException.class, () -> run("SYS_CONNECT.RSD"));
		assertEquals("The operation 'parquetadoTestConnection' could not be found.", e.getMessage());
	}

	@Test
	void inputsAreCheckedAndLicencesRefused() throws Exception
	{
		// Leaving out FileLocation fails the required input check; supplying it still ends in a
		// refusal with code rsb:license.
		ProcessingException missing = assertThrows(ProcessingException.class, () -> run("SYS_ACTIVATELICENSE.RSB", "ProductKey", "k"));
		assertTrue(missing.getMessage().contains("'FileLocation' is required"), missing.getMessage());
		ProcessingException refused = assertThrows(ProcessingException.class,
				() -> run("SYS_ACTIVATELICENSE.RSB", "ProductKey", "k", "FileLocation", "/tmp/lic"));
		assertEquals("rsb:license", refused.getCode());
		// CacheType is checked against a fixed set of values; Indexes is refused and Tables
		// succeeds.
		ProcessingException badType = assertThrows(ProcessingException.class, () -> run("SYS_CLEARMETADATACACHE.RSB", "CacheType", "Indexes"));
		assertTrue(badType.getMessage().contains("must be one of"), badType.getMessage());
		List<TelveTra.Record> cleared = run("SYS_CLEARMETADATACACHE.RSB", "CacheType", "Tables");
		assertEquals("true", cleared.get(0).get("Success"));
	}

	@Test
	void coreListIndexesGivesTheKeyColumns() throws Exception
	{
		// ColumnsOp lists two columns, and only the key column becomes an index row, named PK_
		// plus the table name.
		List<TelveTra.Record> rows = run("SYS_INDEXES.RSD", "TableName", "people");
		assertEquals(1, rows.size());
		assertEquals("id", rows.get(0).get("ColumnName"));
		assertEquals("PK_people", rows.get(0).get("IndexName"));
		assertEquals("true", rows.get(0).get("IsPrimary"));
	}

	String eval(String expression, String... attrs) throws Exception
	{
		// No queue is needed because only the evaluated string is returned; attributes go onto the
		// current item that the expression reads.
		RequestContext context = new RequestContext("t.rsb", registry, new ParameterMap("_input"), null);
		for (int i = 0; i < attrs.length; i += 2)
			context.getCurrentItem().put(attrs[i], attrs[i + 1]);
		return new Expression2(expression, null).evaluate(context);
	}

	public static class JoinFunctions
	{
		public static String join(String[] parts)
		{
			return String.join("+", parts);
		}
	}

	@Test
	void aStaticFunctionTakingAStringArrayGetsAllTheArguments() throws Exception
	{
		// The three arguments reach join together as one String[] rather than as separate
		// parameters.
		registry.register("joinops", 1, JoinFunctions.class);
		RequestContext context = new RequestContext("t.rsb", registry, new ParameterMap("_input"), null);
		assertEquals("x+y+z", context.invokeStaticFunction("joinops", "join", new String[] { "x", "y", "z" }));
	}

	@Test
	void formatEvaluatorAppliesFormattersByName() throws Exception
	{
		// Formatters apply left to right after the attribute, and the path ends up as its last
		// extension, ".gz".
		assertEquals("file is .gz", eval("file is [f | filename | fileextension]", "f", "/a/b/c.tar.gz"));
		// A missing attribute reaches coalesce, which supplies the default.
		assertEquals("none", eval("[missing | coalesce('none')]"));
		assertEquals("yes", eval("[flag | condition('yes', 'no')]", "flag", "true"));
		// escape takes the character to escape and the escape character, so "a'b" becomes "a\'b".
		assertEquals("a\\'b", eval("[s | escape(\"'\", '\\')]", "s", "a'b"));
		ProcessingException e = assertThrows(ProcessingException.class, () -> eval("[s | escape('x')]", "s", "a"));
		assertTrue(e.getMessage().contains("incorrect number of arguments"), e.getMessage());
		ProcessingException unknown = assertThrows(ProcessingException.class, () -> eval("[s | nosuchformatter]", "s", "a"));
		assertTrue(unknown.getMessage().contains("could not be found"), unknown.getMessage());
	}

	@Test
	void referencesReadItemsIndexesAndCounts() throws Exception
	{
		RequestContext context = new RequestContext("t.rsb", registry, new ParameterMap("_input"), null);
		ParameterMap item = context.getItem("page");
		item.add("token", "p1");
		item.add("token", "p2");
		// "#" alone gives the value count (2), "#2" the second value counting from 1, and the bare
		// reference joins all values with commas.
		assertEquals("2:p2:p1,p2", new Expression2("[page.token#]:[page.token#2]:[page.token]", null).evaluate(context));
		// An index past the last value gives the empty string, not an error.
		assertEquals("", new Expression2("[page.token#5]", null).evaluate(context));
		// An unclosed bracket fails when the expression is constructed, before any evaluation.
		assertThrows(ElementException.class, () -> new Expression2("[page.token", null));
	}

	@Test
	void malformedScriptsAreRejected()
	{
		// An unclosed element is a parse error with code rsb:parse, while an unknown attribute or
		// keyword is a ConfigException.
		ProcessingException parse = assertThrows(ProcessingException.class,
				() -> ElementUtils.load("bad.rsb", "<rsb:script xmlns:rsb='x'><rsb:push op='a'></rsb:script>"));
		assertEquals("rsb:parse", parse.getCode());
		assertThrows(ConfigException.class,
				() -> ElementUtils.load("bad.rsb", "<rsb:script xmlns:rsb='x'><rsb:push op='a' bogus='1'/></rsb:script>"));
		assertThrows(ConfigException.class,
				() -> ElementUtils.load("bad.rsb", "<rsb:script xmlns:rsb='x'><rsb:nosuchkeyword/></rsb:script>"));
	}

	@Test
	void selectRunsTheMatchingCaseOrTheDefault() throws Exception
	{
		// In case a, break skips the later "late" set; case b expands [kind] to give "Bb"; any
		// other value falls to default, and no case falls through to the next.
		String script = "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
				+ "<rsb:select attr='kind'>"
				+ "<rsb:case value='a'><rsb:set attr='picked' value='A'/><rsb:break/><rsb:set attr='picked' value='late'/></rsb:case>"
				+ "<rsb:case value='b'><rsb:set attr='picked' value='B[kind]'/></rsb:case>"
				+ "<rsb:default><rsb:set attr='picked' value='none'/></rsb:default>"
				+ "</rsb:select><rsb:push/></rsb:script>";
		String[] kinds = { "a", "b", "c" };
		String[] picked = { "A", "Bb", "none" };
		for (int i = 0; i < kinds.length; i++)
			assertEquals(picked[i], runText(script, "kind", kinds[i]).get(0).get("picked"));
	}

	List<TelveTra.Record> runText(String script, String... input) throws Exception
	{
		PacketQueue queue = new PacketQueue();
		ParameterMap item = new ParameterMap("_input");
		for (int i = 0; i < input.length; i += 2)
			item.put(input[i], input[i + 1]);
		((Executable) ElementUtils.load("t.rsb", script).handler).execute(new RequestContext("t.rsb", registry, item, queue));
		return queue.drain();
	}

	@Test
	void catchHandlesMatchingErrorsAndFinallyAlwaysRuns() throws Exception
	{
		// Pushing the unknown op fails with rsb:load_operation, which the wildcard catch matches;
		// the catch and the finally each push one row, giving two.
		String script = "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
				+ "<rsb:push op='nosuchop'/>"
				+ "<rsb:catch code='rsb:load_*'><rsb:set attr='err' value='[_error.code]'/><rsb:push/></rsb:catch>"
				+ "<rsb:finally><rsb:set attr='done' value='yes'/><rsb:push/></rsb:finally></rsb:script>";
		List<TelveTra.Record> rows = runText(script);
		assertEquals(2, rows.size());
		assertEquals("rsb:load_operation", rows.get(0).get("err"));
		assertEquals("yes", rows.get(1).get("done"));
		// When the catch code does not match, the error propagates, and its message names the
		// operation.
		ProcessingException e = assertThrows(ProcessingException.class, () -> runText(script.replace("rsb:load_*", "rsb:other")));
		assertTrue(e.getMessage().contains("nosuchop"), e.getMessage());
	}

	@Test
	void notEqualsAndSetcKeywords() throws Exception
	{
		// For kind "Y", the first notequals runs its body and the case-ignoring one sees a match,
		// so push runs; for "x", the first is skipped and the second breaks before push, so no row
		// is left.
		String script = "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
				+ "<rsb:setc attr='greet'>hello</rsb:setc>"
				+ "<rsb:notequals attr='kind' value='x'><rsb:set attr='seen' value='[greet]'/></rsb:notequals>"
				+ "<rsb:notequals attr='kind' value='y' case='ignore' action='break'/>"
				+ "<rsb:push/></rsb:script>";
		List<TelveTra.Record> rows = runText(script, "kind", "Y");
		assertEquals("hello", rows.get(0).get("seen"));
		assertTrue(runText(script, "kind", "x").isEmpty(), "a holding notequals with action=break ends the script");
		// notequals without a value attribute is rejected as a ConfigException.
		assertThrows(ConfigException.class, () -> runText("<rsb:script xmlns:rsb='x'><rsb:notequals attr='a'/></rsb:script>"));
	}

	@Test
	void rssFeedItemsBecomeOutputItems() throws Exception
	{
		PacketQueue queue = new PacketQueue();
		RequestContext context = new RequestContext("feed.rsb", registry, null, queue);
		RssFeedParser parser = new RssFeedParser(context);
		// The feed is split across two parse calls, so the parser must keep the open channel and
		// item between them.
		String feed = "<rss><channel><title>News</title>"
				+ "<item><title>One &amp; two</title><enclosure url='http://x/1.mp3'/></item>";
		parser.parse(feed);
		parser.parse("<item><title>Three</title></item></channel></rss>");
		List<TelveTra.Record> items = queue.drain();
		assertEquals(2, items.size());
		assertEquals("One & two", items.get(0).get("rss:title"));
		// Attributes of an element inside an item are stored under "element@attribute" names.
		assertEquals("http://x/1.mp3", items.get(0).get("rss:enclosure@url"));
		assertEquals("Three", items.get(1).get("rss:title"));
		assertNull(items.get(1).get("rss:enclosure@url"), "each item starts empty");
		assertNull(parser.getErrorCode());
		// items are built apart from the run's input, which stays as given
		ParameterMap input = new ParameterMap("_input");
		input.put("feedurl", "http://x/feed");
		RequestContext withInput = new RequestContext("feed.rsb", registry, input, queue);
		new RssFeedParser(withInput).parse("<rss><channel><item><title>Four</title></item></channel></rss>");
		assertNull(queue.drain().get(0).get("feedurl"));
		assertEquals("http://x/feed", withInput.getParameters().get("feedurl"));
		parser = new RssFeedParser(context);
		// A mismatched tag is reported through getErrorCode rather than thrown.
		parser.parse("<rss><channel></item>");
		assertEquals("rsb:parse", parser.getErrorCode());
	}

	@Test
	void responseWriterWritesTheFormattedFeed() throws Exception
	{
		RequestContext context = new RequestContext("feed.rsb", registry, null, null);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		context.outputStream = out;
		context.getCurrentItem().put("url", "http://a");
		ParameterMap item = new ParameterMap("");
		item.put("url", "http://b");
		ResponseWriter writer = new ResponseWriter(new DefaultUrlFormatter());
		writer.renderPageStart(context);
		writer.renderItem(context, item);
		// Page start writes the context item's url and renderItem the given item's url, and the
		// output joins them with a comma.
		assertEquals("http://a,http://b", out.toString("UTF-8"));
	}

	@Test
	void phoneRssRendererWritesTheListPage() throws Exception
	{
		RequestContext context = new RequestContext("feed.rsb", registry, null, null);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		context.outputStream = out;
		context.getCurrentItem().put("_opname", "News & more");
		ParameterMap item = new ParameterMap("");
		item.put("rss:title", "One & two");
		item.put("phone:shortdesc", "short");
		PhoneRssRenderer renderer = new PhoneRssRenderer();
		renderer.renderPageStart(context);
		renderer.renderItem(context, item);
		// The second item has no title, so its link text falls back to "Untitled item2"; items are
		// numbered from 1.
		renderer.renderItem(context, new ParameterMap(""));
		renderer.renderPageEnd(context);
		String html = out.toString("UTF-8");
		// Page end closes the list and ends the document, and each item also has its own page
		// division.
		assertTrue(html.contains("</ul>") && html.contains("<div data-role=\"page\" id=\"item1\">") && html.endsWith("</html>"), html);
		assertTrue(html.startsWith("<!DOCTYPE html>") && html.contains("<h1>News &amp; more</h1>"), html);
		assertTrue(html.contains("<a href=\"#item1\">One &amp; two</a>") && html.contains("<p class=\"ui-li-desc\">short</p>"), html);
		assertTrue(html.contains("<a href=\"#item2\">Untitled item2</a>"), html);
	}

	@Test
	void renderWritesATemplateWithItsInputItem() throws Exception
	{
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("tpl");
		// The template sits beside the script path, so the relative name hello.rst resolves
		// against the script's directory.
		java.nio.file.Files.writeString(dir.resolve("hello.rst"), "Hello [_input.who]!");
		String script = "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>"
				+ "<rsb:set item='greet' attr='who' value='[name]'/>"
				+ "<rsb:render template='hello.rst' input='greet' to='res.body'/>"
				+ "<rsb:render templatedata='\\[_input.who\\]!' input='greet' to='res.inline'/>"
				+ "<rsb:set attr='body' value='[res.body]'/><rsb:set attr='inline' value='[res.inline]'/><rsb:push/></rsb:script>";
		String path = dir.resolve("t.rsb").toString();
		ParameterMap input = new ParameterMap("_input");
		input.put("name", "Ann");
		PacketQueue queue = new PacketQueue();
		((Executable) ElementUtils.load(path, script).handler).execute(new RequestContext(path, ClassRegistry.createDefault(), input, queue));
		List<TelveTra.Record> rows = queue.drain();
		assertEquals("Hello Ann!", rows.get(0).get("body"));
		assertEquals("Ann!", rows.get(0).get("inline"));
		// A template name that does not exist fails with a message naming the missing file.
		ProcessingException missing = assertThrows(ProcessingException.class, () -> ((Executable) ElementUtils.load(path,
				script.replace("hello.rst", "none.rst")).handler).execute(new RequestContext(path, ClassRegistry.createDefault(), input, new PacketQueue())));
		assertTrue(missing.getMessage().contains("'none.rst' does not exist"), missing.getMessage());
	}
}
