/*
 * Tests drive each facade or adapter through its string setting entry point and check what it
 * returns and which listener events it relays. Every listener is a dynamic proxy built by
 * recorder, which appends one "name:args" string per call to a list the test owns, so each
 * assertion pins the exact event order. Most facades share one setting syntax: a bare name reads a
 * value, "Name=value" writes it, and an unknown name throws. Other tests feed XML, JSON or listing
 * text to parsers, walk a directory over the SSH facades, and compare the fields they extract.
 */
package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FacadeTest {
	/** A listener of the given type that writes each event it gets as "name:args". */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type, List<String> events) {
		// The handler returns null for every call, so it suits only listener methods that return
		// void or an object type; a primitive return would make the proxy throw when unboxing
		// null. Arrays.deepToString renders nested arrays, so an empty String[] argument shows as
		// "[]", and a call with no arguments has args == null and is logged as just "name:".
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> { events.add(method.getName() + ":" + (args == null ? "" : Arrays.deepToString(args))); return null; });
	}

	@Test
	void configFacadesPassSettingsAndRelayEvents() {
		List<String> events = new ArrayList<String>();
		// A write returns the empty string and raises one onValue event with the name and value
		// split apart, while a read raises none, so the list holds exactly one entry.
		CryptoFacade crypto = new CryptoFacade(recorder(ConfigListener.class, events));
		assertEquals("3DES", crypto.encrypt("Algorithm"));
		assertEquals("", crypto.encrypt("Algorithm=AES"));
		assertEquals("AES", crypto.encrypt("Algorithm"));
		assertEquals(List.of("onValue:[Algorithm, AES]"), events);
		assertThrows(DriverException.class, () -> crypto.encrypt("NoSuchSetting"));

		events.clear();
		// Unlike the crypto facade, this adapter relays the whole assignment text as a single
		// argument.
		SshClientAdapter ssh = new SshClientAdapter(recorder(EventSink.class, events));
		assertEquals("22", ssh.getProperty("PortNumber"));
		ssh.getProperty("HostName=example.org");
		assertEquals("example.org", ssh.getProperty("HostName"));
		assertEquals(List.of("onText:[HostName=example.org]"), events);

		events.clear();
		// The write is relayed with a leading 1 and a "Set " prefix; reading SignatureAlgorithm
		// raises nothing.
		SecureLogAdapter secure = new SecureLogAdapter(recorder(EventSink2.class, events));
		assertEquals("SHA256", secure.apply("SignatureAlgorithm"));
		secure.apply("MaxRetries=5");
		assertEquals(List.of("onLog:[1, Set MaxRetries=5]"), events);
	}

	@Test
	void sessionControlListensForItsComponentAndPassesSettings() {
		SessionHandler owner = new SessionHandler();
		SessionControl control = new SessionControl(owner);
		// Activating the control sets up the owner's listener; the owner then reports the
		// listener's port, which the test expects to be 514.
		control.setActive(true);
		assertTrue(control.isActive());
		assertEquals(514, owner.getLocalPort(), "port 0 takes the listener's port");
		// openConnection doubles as the setting entry point here, with OptionKey carrying the same
		// read and write syntax.
		control.openConnection(new OptionKey("UseIPv6=true"));
		assertEquals("true", control.openConnection(new OptionKey("UseIPv6")));
	}

	@Test
	void mailboxFacadeListsFoldersAndMessages() {
		List<String> events = new ArrayList<String>();
		MailboxSession mail = new MailboxSession(recorder(MailboxListener.class, events));
		assertEquals(0, mail.getFolderCount());
		// Setting an address adds one folder whose name is the last path segment and whose path is
		// the full address.
		mail.setAddress("imap://host/INBOX/Work");
		assertEquals("Work", mail.getFolderName(0));
		assertEquals("imap://host/INBOX/Work", mail.getFolderPath(0));
		mail.decryptValue("Subject=Hello");
		mail.setRecipient("a@b.c");
		assertEquals("Hello", mail.getMessageSubject(0));
		// The folder change is relayed first, then one message start carrying the subject stored
		// earlier by decryptValue.
		assertEquals(List.of("onFolderChanged:[imap://host/INBOX/Work]", "onMessageStart:[Hello]"), events);
		// A failed lookup both throws and leaves a last error naming the setting, which reset then
		// clears along with the folders.
		assertThrows(DriverException.class, () -> mail.decryptValue("Missing"));
		assertTrue(mail.getLastError().contains("Missing"));
		mail.reset();
		assertEquals(0, mail.getFolderCount());
		assertEquals("", mail.getLastError());
	}

	@Test
	void xmppStreamReachesChatListener() {
		List<String> events = new ArrayList<String>();
		XmppEngineWrapper wrapper = new XmppEngineWrapper(recorder(ChatSink.class, events));
		assertEquals("5222", wrapper.translate("ServerPort"));
		// One wrapper is passed as both engine arguments and as the stream's listener, so every
		// event lands in the same list.
		XmppEngine engine = new XmppEngine(wrapper, wrapper);
		XmlStreamHandler stream = new XmlStreamHandler(engine, wrapper);
		// The stream arrives in two chunks: the header yields onReady, each complete stanza one
		// onEvent with its raw XML, and the closing tag an onEvent with no arguments.
		stream.feed("<?xml version='1.0'?><stream:stream xmlns:stream='http://etherx.jabber.org/streams'>"
				+ "<message to='a'><body>hi</body></message>");
		stream.feed("</stream:stream>");
		assertEquals(List.of("onReady:", "onEvent:[<message to='a'><body>hi</body></message>]", "onEvent:"), events);

		XmlStreamHandler wrong = new XmlStreamHandler(engine, wrapper);
		// A fresh handler whose first element is not the stream root throws.
		assertThrows(ArchiveException.class, () -> wrong.feed("<other>"));
	}

	@Test
	void encryptionKeyInfoHandlerReadsEncryptedKey() {
		EncryptionKeyInfoHandler handler = new EncryptionKeyInfoHandler(null, new Object());
		// The values sit at several nesting depths, and the issuer name holds an entity reference,
		// so the test also checks that it is decoded.
		handler.feed("<xenc:EncryptedKey xmlns:xenc='http://www.w3.org/2001/04/xmlenc#' xmlns:ds='http://www.w3.org/2000/09/xmldsig#'>"
				+ "<xenc:EncryptionMethod Algorithm='http://www.w3.org/2001/04/xmlenc#kw-aes128'/>"
				+ "<ds:KeyInfo><xenc:AgreementMethod Algorithm='http://www.w3.org/2009/xmlenc11#ECDH-ES'>"
				+ "<xenc:OriginatorKeyInfo><ds:KeyValue><ECKeyValue><NamedCurve URI='urn:oid:1.2.840.10045.3.1.7'/>"
				+ "<PublicKey>BAE=</PublicKey></ECKeyValue></ds:KeyValue></xenc:OriginatorKeyInfo>"
				+ "<xenc:RecipientKeyInfo><ds:X509Data><ds:X509IssuerSerial><ds:X509IssuerName>CN=Test &amp; Co</ds:X509IssuerName>"
				+ "<ds:X509SerialNumber>42</ds:X509SerialNumber></ds:X509IssuerSerial></ds:X509Data></xenc:RecipientKeyInfo>"
				+ "</xenc:AgreementMethod></ds:KeyInfo></xenc:EncryptedKey>");
		EncryptionKeyInfo info = handler.keyInfo;
		assertEquals("http://www.w3.org/2001/04/xmlenc#kw-aes128", info.b);
		assertEquals("http://www.w3.org/2009/xmlenc11#ECDH-ES", info.f);
		assertEquals("urn:oid:1.2.840.10045.3.1.7", info.i);
		assertEquals("BAE=", info.j);
		assertEquals("CN=Test & Co", info.k);
		assertEquals("42", info.l);
		// A mismatched end tag is rejected with ArchiveException.
		assertThrows(ArchiveException.class, () -> handler.feed("<a></b>"));
	}

	@Test
	void refCountedRegistrySharesUntilLastRelease() {
		// The registry hands out one shared task per key and counts holders; trace: acquire twice
		// (2), release (1), acquire (2), release twice (0), and only after the count reaches zero
		// does the next acquire build a new task.
		RefCountedRegistry registry = new RefCountedRegistry();
		RefCountedTask first = registry.acquire("db");
		assertSame(first, registry.acquire("db"));
		// invoke returns the same object whatever arguments it gets.
		assertSame(first.invoke("a", "b", "c", "d"), first.invoke("x", "y", "z", "w"));
		registry.release("db");
		assertSame(first, registry.acquire("db"));
		registry.release("db");
		registry.release("db");
		assertNotSame(first, registry.acquire("db"));
	}
	@Test
	void settingFacadesPassSettingsAndRelayEvents() {
		List<String> events = new ArrayList<String>();
		// The events list is not cleared across these five forwarders, so the assertion further
		// down checks their combined order.
		EventForwarder2 cipher = new EventForwarder2(recorder(ResultSetWriter.class, events));
		assertEquals("true", cipher.decrypt("UsePSS"));
		assertEquals("3", cipher.decrypt("Level"));
		cipher.decrypt("KeyId=k1");
		assertEquals("k1", cipher.decrypt("KeyId"));
		assertThrows(DriverException.class, () -> cipher.decrypt("NoSuchSetting"));
		EventForwarder parser = new EventForwarder(recorder(ResultSink.class, events));
		assertEquals("us", parser.decode("s"));
		parser.decode("r=x");
		ReaderEventForwarder reader = new ReaderEventForwarder(recorder(ReaderEventHandler.class, events));
		assertEquals("60", reader.decode("i"));
		reader.decode("k=true");
		DelegatingParser statements = new DelegatingParser(recorder(ParseListener.class, events));
		assertEquals("21", statements.parse("Level"));
		statements.parse("Mode=1");
		// handleAlternate is relayed with its arguments unchanged; the three empty arrays print as
		// "[]".
		statements.handleAlternate("s", "p", true, new String[0], new int[0], new String[0]);
		ForwardingListener socket = new ForwardingListener(recorder(LogSink2.class, events));
		// setLimit and the Limit setting share one value.
		socket.setLimit(5);
		assertEquals("5", socket.process("Limit"));
		// The write is relayed with name and value split around an extra 0 argument.
		socket.process("Mode=2");
		assertEquals(List.of("writeName:[Set KeyId=k1]", "setProperty:[r, x]", "a:[k, true]", "handle:[Mode=1]", "handleAlternate:[s, p, true, [], [], []]", "onEvent:[Mode, 0, 2]"), events);

		events.clear();
		// Only the Timeout write is relayed; writing Response raises no event, and buildResults
		// clears Response back to null.
		ResultSetBuffer buffer = new ResultSetBuffer(recorder(SoapSink.class, events), new Object());
		buffer.config(new OptionKey("Response=<r/>"));
		assertEquals("<r/>", buffer.config(new OptionKey("Response")));
		buffer.config(new OptionKey("Timeout=5"));
		assertEquals("5", buffer.config(new OptionKey("Timeout")));
		buffer.buildResults();
		assertNull(buffer.config(new OptionKey("Response")));
		assertEquals(List.of("onLog:[1, Timeout, 5]"), events);
	}

	@Test
	void sshFacadesConnectListAndRelayEvents(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("sub"));
		Files.writeString(dir.resolve("a.txt"), "abc");
		List<String> events = new ArrayList<String>();
		SshClient ssh = new SshClient(recorder(ProtocolCallbacks.class, events));
		// connect fails until both host and user are set.
		assertThrows(DriverException.class, ssh::connect);
		ssh.setHost("example.org");
		ssh.setUser("bob");
		ssh.connect();
		ssh.setHomeDir(dir.toString());
		// canonicalPath resolves against the home directory and collapses "..", so "sub/../b"
		// becomes home + "/b"; the expected "/" separator assumes Unix-style paths.
		assertEquals(dir.toString() + "/b", ssh.canonicalPath("sub/../b"));
		ssh.setRemoteDir("sub/..");
		// The listing holds a.txt and the sub directory, with a.txt at index 0.
		ssh.refresh();
		assertEquals(2, ssh.count());
		assertEquals("a.txt", ssh.entryName(0));
		assertEquals(dir.resolve("a.txt").toString(), ssh.entryPath(0));
		assertTrue(ssh.entryIsDirectory(1));
		// An upload before begin throws; inside begin and commit the same three bytes go through.
		assertThrows(DriverException.class, () -> ssh.upload(new ByteArrayInputStream(new byte[3])));
		ssh.begin();
		ssh.upload(new ByteArrayInputStream(new byte[3]));
		ssh.commit();
		ssh.close();
		// Entry 2 is not checked, and entries 1 and 3 are matched only by prefix.
		assertEquals("onLogMessage:[1, Connected to example.org:22 as bob.]", events.get(0));
		assertTrue(events.get(1).startsWith("onTransferComplete:[" + dir.resolve("a.txt") + ", 0, false, 3,"));
		assertTrue(events.get(3).startsWith("onRecord:[0, example.org, sub/.., 3, 3,"));
		assertEquals(List.of("onConnectionEvent:[sub/.., 2, 3 bytes transferred.]", "onLogMessage:[1, Disconnected.]"), events.subList(4, 6));

		events.clear();
		SshSessionAdapter adapter = new SshSessionAdapter(recorder(SshEventListener.class, events));
		assertEquals("22", adapter.execute("Port"));
		adapter.execute("Host=h");
		SessionConfigWrapper wrapper = new SessionConfigWrapper(recorder(CatalogWriter.class, events));
		assertEquals("password,publickey", wrapper.getProperty("AuthMethods"));
		wrapper.getProperty("User=u");
		assertEquals(List.of("onMessage:[Set Host=h]", "writeStatus:[Set User=u, 0, []]"), events);
		// This wrapper throws RuntimeWrapperException for an unknown setting, not DriverException.
		assertThrows(RuntimeWrapperException.class, () -> wrapper.getProperty("NoSuchSetting"));

		events.clear();
		ClientSessionAdapter client = new ClientSessionAdapter(recorder(ClientEventListener.class, events));
		assertEquals("4", client.resolve("TransferMode"));
		// Connecting to a directory URI lists its entries, and disconnect empties the list.
		client.connect(dir.toUri().toString());
		assertEquals(2, client.getEntryCount());
		assertEquals("sub", client.getEntryName(1));
		client.disconnect();
		assertEquals(0, client.getEntryCount());
		assertEquals(List.of("onNames:[[a.txt, sub], [false, false]]"), events);
	}

	@Test
	void parserFacadesParseThroughTheirEngines() {
		List<String> events = new ArrayList<String>();
		ParserAdapter json = new ParserAdapter(recorder(ParserListener.class, events));
		// The input holds a line comment and an escaped tab, which exercise comment handling and
		// string unescaping.
		char[] text = "{\"a\": 1, // one\n \"b\": [true, \"x\\ty\"]}".toCharArray();
		// The split at offset 20 falls just after the quoted key b, so the parser must carry state
		// across feeds until flush ends the input.
		json.feed(text, 0, 20);
		json.feed(text, 20, text.length - 20);
		json.flush();
		// Five tokens: the root object (0), the value 1 (1), the array b (2), true (3) and the
		// string (4).
		assertEquals(5, json.getCount());
		assertEquals("b", json.getNameAt(2));
		assertEquals("x\ty", json.getValueAt(4));
		assertEquals("[true, \"x\\ty\"]", json.getTextAt(2));
		// The array has two elements, so "/b[2]" being present shows that path indexes start at 1.
		assertTrue(json.isPresent("/b[2]"));
		assertEquals("OBJECT", json.getTokenType());
		// The Path setting moves the current token, changing the reported type from OBJECT to
		// ARRAY.
		json.decode("Path=/b");
		assertEquals("ARRAY", json.getTokenType());
		// Each setAt fires when its token closes, so nested values come before their parent and
		// the root (0) comes last, just before finish.
		assertEquals(List.of("writeLine:[{\"a\": 1, // one]", "writeName:[/]", "writeKey:[a]", "writeValue:[1]", "setAt:[1, 1]",
				"appendText:[// one]", "writeKey:[b]", "writeName:[/b]", "writeValue:[true]", "setAt:[3, true]",
				"writeValue:[x\ty]", "setAt:[4, \"x\\ty\"]", "setAt:[2, [true, \"x\\ty\"]]", "setAt:[0, " + new String(text) + "]", "finish:"), events);
		// With comments refused, the same text fails at flush.
		json.setAcceptsComments(false);
		json.feed(text, 0, text.length);
		assertThrows(RuntimeWrapperException.class, json::flush);
		// Each sample breaks one rule: a missing colon, a trailing comma, a misspelled literal,
		// content after the root, and an unterminated string.
		for (String bad : new String[] { "{\"a\" 1}", "[1,]", "{\"a\":tru}", "[1] 2", "\"open" }) {
			json.feed(bad.toCharArray(), 0, bad.length());
			assertThrows(RuntimeWrapperException.class, json::flush, bad);
		}

		events.clear();
		ConnectionWrapper listing = new ConnectionWrapper(recorder(ResultSink2.class, events));
		assertEquals("4", listing.getProperty("Level"));
		listing.setProperty("Path=/pub");
		// The first line becomes the banner, the empty line is skipped, and each remaining line
		// raises one writeEntry with its index and the Path setting, then a final writeCount.
		listing.load(new ByteArrayInputStream("220 ready\none.csv\n\ntwo.csv\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals("220 ready", listing.getBanner());
		assertEquals(2, listing.getSize());
		assertEquals("two.csv", listing.getNameAt(1));
		assertEquals(List.of("writeEntry:[one.csv, 0, 7, /pub, null]", "writeEntry:[two.csv, 1, 7, /pub, null]", "writeCount:[2]"), events);
		listing.close();
		assertEquals(0, listing.getSize());
		// Loading again after close from empty input throws.
		assertThrows(RuntimeWrapperException.class, () -> listing.load(new ByteArrayInputStream(new byte[0])));
	}

	@Test
	void smimeProcessorConfiguresLogsAndResets() {
		List<String> events = new ArrayList<String>();
		SmimeProcessor smime = new SmimeProcessor(recorder(LogListener.class, events), new Object());
		assertEquals("sha256", smime.configure("OAEPRSAHashAlgorithm"));
		smime.configure("OAEPRSAHashAlgorithm=sha1");
		assertEquals("sha1", smime.getOaepRsaHashAlgorithm());
		assertEquals("1", smime.configure("LogLevel"));
		// With LogLevel 1, the level 2 message is dropped and only the level 1 message is relayed.
		smime.log(2, "dropped", "c");
		smime.log(1, "kept", "c");
		smime.reportError(5, "bad");
		assertEquals(List.of("log:[1, kept, c]", "reportError:[5, bad]"), events);
		// Surrounding spaces are accepted, while an unsupported format throws with code 10220.
		smime.setOutputFormat(" der ");
		ArchiveException e = assertThrows(ArchiveException.class, () -> smime.setOutputFormat("XML"));
		assertEquals(10220, e.getCode());
		smime.configure("CloseInputStreamAfterProcess=true");
		// reset returns CloseInputStreamAfterProcess to its default of false.
		smime.reset();
		assertEquals("false", smime.configure("CloseInputStreamAfterProcess"));
		assertEquals(202, assertThrows(ArchiveException.class, () -> smime.configure("NoSuchSetting")).getCode());
	}
}
