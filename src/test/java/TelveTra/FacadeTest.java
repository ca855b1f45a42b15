package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class FacadeTest {
	/** A listener of the given type that writes each event it gets as "name:args". */
	@SuppressWarnings("unchecked")
	static <T> T recorder(Class<T> type, List<String> events) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> { events.add(method.getName() + ":" + (args == null ? "" : Arrays.deepToString(args))); return null; });
	}

	@Test
	void configFacadesPassSettingsAndRelayEvents() {
		List<String> events = new ArrayList<String>();
		CryptoFacade crypto = new CryptoFacade(recorder(ConfigListener.class, events));
		assertEquals("3DES", crypto.encrypt("Algorithm"));
		assertEquals("", crypto.encrypt("Algorithm=AES"));
		assertEquals("AES", crypto.encrypt("Algorithm"));
		assertEquals(List.of("onValue:[Algorithm, AES]"), events);
		assertThrows(DriverException.class, () -> crypto.encrypt("NoSuchSetting"));

		events.clear();
		SshClientAdapter ssh = new SshClientAdapter(recorder(EventSink.class, events));
		assertEquals("22", ssh.getProperty("PortNumber"));
		ssh.getProperty("HostName=example.org");
		assertEquals("example.org", ssh.getProperty("HostName"));
		assertEquals(List.of("onText:[HostName=example.org]"), events);

		events.clear();
		SecureLogAdapter secure = new SecureLogAdapter(recorder(EventSink2.class, events));
		assertEquals("SHA256", secure.apply("SignatureAlgorithm"));
		secure.apply("MaxRetries=5");
		assertEquals(List.of("onLog:[1, Set MaxRetries=5]"), events);
	}

	@Test
	void mailboxFacadeListsFoldersAndMessages() {
		List<String> events = new ArrayList<String>();
		MailboxSession mail = new MailboxSession(recorder(MailboxListener.class, events));
		assertEquals(0, mail.getFolderCount());
		mail.setAddress("imap://host/INBOX/Work");
		assertEquals("Work", mail.getFolderName(0));
		assertEquals("imap://host/INBOX/Work", mail.getFolderPath(0));
		mail.decryptValue("Subject=Hello");
		mail.setRecipient("a@b.c");
		assertEquals("Hello", mail.getMessageSubject(0));
		assertEquals(List.of("onFolderChanged:[imap://host/INBOX/Work]", "onMessageStart:[Hello]"), events);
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
		XmppEngine engine = new XmppEngine(wrapper, wrapper);
		XmlStreamHandler stream = new XmlStreamHandler(engine, wrapper);
		stream.feed("<?xml version='1.0'?><stream:stream xmlns:stream='http://etherx.jabber.org/streams'>"
				+ "<message to='a'><body>hi</body></message>");
		stream.feed("</stream:stream>");
		assertEquals(List.of("onReady:", "onEvent:[<message to='a'><body>hi</body></message>]", "onEvent:"), events);

		XmlStreamHandler wrong = new XmlStreamHandler(engine, wrapper);
		assertThrows(ArchiveException.class, () -> wrong.feed("<other>"));
	}

	@Test
	void encryptionKeyInfoHandlerReadsEncryptedKey() {
		EncryptionKeyInfoHandler handler = new EncryptionKeyInfoHandler(null, new Object());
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
		assertThrows(ArchiveException.class, () -> handler.feed("<a></b>"));
	}

	@Test
	void refCountedRegistrySharesUntilLastRelease() {
		RefCountedRegistry registry = new RefCountedRegistry();
		RefCountedTask first = registry.acquire("db");
		assertSame(first, registry.acquire("db"));
		assertSame(first.invoke("a", "b", "c", "d"), first.invoke("x", "y", "z", "w"));
		registry.release("db");
		assertSame(first, registry.acquire("db"));
		registry.release("db");
		registry.release("db");
		assertNotSame(first, registry.acquire("db"));
	}
}
