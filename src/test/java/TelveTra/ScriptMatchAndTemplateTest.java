/*
 * Runs small scripts in memory and checks the records they push. It tests the match element with
 * exact, glob and regex patterns, with and without else, and the rejection of malformed match and
 * else elements. It also checks the _rsb item, which exposes the script name, the signed-in user,
 * and the template cache file and key of a caching output. runText is the common path: load the
 * script, execute it with an input item and a packet queue, and drain what rsb:push queued.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptMatchAndTemplateTest
{
	/**
	 * Each script appends its steps to this opening tag and closes with </rsb:script>.
	 */
	static final String NS = "<rsb:script xmlns:rsb='http://www.rssbus.com/ns/rsbscript/2'>";

	/**
	 * input is read as name/value pairs. An odd count throws at input[i + 1]. Only records pushed
	 * by rsb:push come back.
	 */
	List<TelveTra.Record> runText(String script, String... input) throws Exception
	{
		PacketQueue queue = new PacketQueue();
		ParameterMap item = new ParameterMap("_input");
		for (int i = 0; i < input.length; i += 2)
			item.put(input[i], input[i + 1]);
		((Executable) ElementUtils.load("t.rsb", script).handler).execute(new RequestContext("t.rsb", ClassRegistry.createDefault(), item, queue));
		return queue.drain();
	}

	@Test
	void matchRunsItsStepsOrItsElse() throws Exception
	{
		String script = NS + "<rsb:match pattern='TYPE' value='[kind]' type='TYPE'>"
				+ "<rsb:set attr='picked' value='yes [kind]'/>"
				+ "<rsb:else><rsb:set attr='picked' value='no'/></rsb:else>"
				+ "</rsb:match><rsb:push/></rsb:script>";
		// Each case is type, pattern, value and expected picked. For example, glob a*c matches
		// abbbc, but a?c needs exactly one character between a and c, so abbc falls to the else.
		// Regex b+c$ is found inside xxabbc, while ^b anchors at the start, so abc fails.
		String[][] cases = {
				{ "exact", "abc", "abc", "yes abc" }, { "exact", "abc", "abcd", "no" },
				{ "glob", "a*c", "abbbc", "yes abbbc" }, { "glob", "a?c", "abbc", "no" },
				{ "regex", "b+c$", "xxabbc", "yes xxabbc" }, { "regex", "^b", "abc", "no" } };
		for (String[] c : cases)
		{
			String s = script.replace("pattern='TYPE'", "pattern='" + c[1] + "'").replace("type='TYPE'", "type='" + c[0] + "'");
			assertEquals(c[3], runText(s, "kind", c[2]).get(0).get("picked"), c[0] + " " + c[1] + " " + c[2]);
		}
		// without an else nothing runs when the pattern does not match; a dynamic regex is compiled each time
		String dyn = NS + "<rsb:match pattern='^[p]' value='[kind]' type='regex'><rsb:set attr='hit' value='1'/></rsb:match>"
				+ "<rsb:push/></rsb:script>";
		// The pattern '^[p]' takes p from the input. p=a gives ^a, which matches abc and sets hit.
		// p=b gives ^b, which does not match, and with no else hit stays unset and reads as null.
		assertEquals("1", runText(dyn, "p", "a", "kind", "abc").get(0).get("hit"));
		assertEquals(null, runText(dyn, "p", "b", "kind", "abc").get(0).get("hit"));
	}

	@Test
	void malformedMatchAndElseAreRejected()
	{
		// A missing pattern is a ConfigException. An unknown type or an unknown attribute is an
		// ElementException. An else outside a match is a ConfigException whose message names
		// rsb:match.
		assertThrows(ConfigException.class, () -> runText(NS + "<rsb:match value='x'/></rsb:script>"));
		assertThrows(ElementException.class, () -> runText(NS + "<rsb:match value='x' pattern='x' type='fuzzy'/></rsb:script>"));
		assertThrows(ElementException.class, () -> runText(NS + "<rsb:match value='x' pattern='x' bogus='1'/></rsb:script>"));
		ConfigException e = assertThrows(ConfigException.class, () -> runText(NS + "<rsb:else/></rsb:script>"));
		assertTrue(e.getMessage().contains("rsb:match"), e.getMessage());
	}

	@Test
	void rsbItemGivesTheScriptUserAndTemplateCache(@TempDir Path dir) throws Exception
	{
		String script = NS + "<rsb:set attr='s' value='[_rsb.script]'/><rsb:set attr='u' value='[_rsb.authuser]'/>"
				+ "<rsb:set attr='f' value='[_rsb.templateCacheFile]'/><rsb:set attr='k' value='[_rsb.templatecachekey]'/>"
				+ "<rsb:push/></rsb:script>";
		TelveTra.Record row = runText(script).get(0);
		assertEquals("t.rsb", row.get("s"));
		// Without a user context the auth user is empty, and without a caching output the cache
		// file is empty too.
		assertEquals("", row.get("u"));
		assertEquals("", row.get("f"), "no cache without a caching output");
		// A user context named ann is set for one run and cleared in finally, so later runs see no
		// user again.
		ContextHolder2.set(new UserContext("ann", true, "", null, dir.toString()));
		try
		{
			assertEquals("ann", runText(script).get(0).get("u"));
		}
		finally
		{
			ContextHolder2.set(null);
		}
		// through a caching output the cache file and key are read, changed, and NULL drops the copy
		String file = dir.resolve("page.cache").toString();
		// The cache starts with key1. The altered script changes the key to key2 and sets the file
		// to NULL only after the push, so the pushed row still shows the values from before the
		// change.
		CacheStream cache = new CacheStream(file, "key1");
		PacketQueue queue = new PacketQueue();
		RequestContext context = new RequestContext("t.rsb", ClassRegistry.createDefault(), null, queue);
		context.outputStream = new CachingOutputStream(new java.io.ByteArrayOutputStream(), cache, context);
		String set = script.replace("<rsb:push/>", "<rsb:push/><rsb:set item='_rsb' attr='templateCacheKey' value='key2'/>"
				+ "<rsb:set item='_rsb' attr='templateCacheFile' value='NULL'/>");
		((Executable) ElementUtils.load("t.rsb", set).handler).execute(context);
		row = queue.drain().get(0);
		assertEquals(file, row.get("f"));
		assertEquals("key1", row.get("k"));
		assertEquals("key2", cache.getKey());
		// Once the file was set to NULL, writing and closing the output leaves neither the cache
		// file nor its .tmp file.
		context.outputStream.write('x');
		context.outputStream.close();
		assertTrue(!new java.io.File(file).exists() && !new java.io.File(file + ".tmp").exists());
		// The script entry of _rsb is read-only, and setting it fails with "cannot be set".
		ProcessingException e = assertThrows(ProcessingException.class,
				() -> runText(NS + "<rsb:set item='_rsb' attr='script' value='x'/></rsb:script>"));
		assertTrue(e.getMessage().contains("cannot be set"), e.getMessage());
	}
}
