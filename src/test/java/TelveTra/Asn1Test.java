package TelveTra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Asn1Test
{
	static final String SUBJECT = "CN=Asn1 Test,O=TelveTra";
	static final BigInteger SERIAL = new BigInteger("123456789012345678901234567890");
	static KeyPair keys;
	static X509Certificate cert;

	static byte[] hex(String text)
	{
		return HexFormat.of().parseHex(text.replace(" ", ""));
	}

	static String hex(byte[] data)
	{
		return HexFormat.of().withUpperCase().formatHex(data);
	}

	static byte[] encode(FrameBase element)
	{
		BinaryWriter w = new BinaryWriter();
		element.encode(w);
		return w.toByteArray();
	}

	static BaseCodec element(int tag, byte[] content)
	{
		BaseCodec e = new BaseCodec(tag);
		e.content = content;
		return e;
	}

	/** A self-signed v3 certificate whose TBSCertificate TagChainFilter writes. */
	@BeforeAll
	static void makeCertificate() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		TagChainFilter tbs = new TagChainFilter();
		tbs.tagReader.protocol.number = 2;
		tbs.tagReader.modified = true;
		tbs.serialStage.value = SERIAL.toString();
		tbs.algorithmStage.algorithm.value = "1.2.840.113549.1.1.11";
		tbs.algorithmStage.parameters = element(5, new byte[0]);
		tbs.nameStage.decode(new X500Principal(SUBJECT).getEncoded());
		BinaryWriter validity = new BinaryWriter();
		validity.writeValue("250101000000Z", 23);
		validity.writeValue("350101000000Z", 23);
		tbs.validityStage.content = validity.toByteArray();
		tbs.bufferStage.decode(new X500Principal(SUBJECT).getEncoded());
		tbs.finalStage.decode(keys.getPublic().getEncoded());
		// extensions: basicConstraints, critical, cA true
		tbs.thirdTag.setPresent(true);
		tbs.thirdTag.content = hex("3011 300F 0603551D13 0101FF 0405 30030101FF");
		byte[] tbsBytes = encode(tbs);

		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(tbsBytes);
		byte[] signature = signer.sign();
		byte[] bits = new byte[signature.length + 1];
		System.arraycopy(signature, 0, bits, 1, signature.length);
		BinaryWriter w = new BinaryWriter();
		w.write(tbsBytes);
		w.write(encode(tbs.algorithmStage));
		w.writeBytes(bits, 3);
		w.wrapWithTag(48);
		cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(w.toByteArray()));
	}

	@Test
	void tbsCertificateParsesWithTheJdkAndRoundTrips() throws Exception
	{
		cert.verify(keys.getPublic());
		assertEquals(3, cert.getVersion());
		assertEquals(SERIAL, cert.getSerialNumber());
		assertEquals(new X500Principal(SUBJECT), cert.getSubjectX500Principal());
		assertEquals(Integer.MAX_VALUE, cert.getBasicConstraints());
		assertEquals("SHA256withRSA", cert.getSigAlgName());

		TagChainFilter read = new TagChainFilter();
		byte[] tbs = cert.getTBSCertificate();
		assertEquals(tbs.length, read.decode(tbs, 0));
		assertTrue(read.complete);
		assertEquals(2, read.tagReader.protocol.number);
		assertEquals(SERIAL.toString(), read.serialStage.value);
		assertEquals(2, read.nameStage.elements.size());
		assertTrue(read.thirdTag.isPresent());
		assertFalse(read.firstTag.isPresent());
		assertArrayEquals(tbs, encode(read));
		// a v1 TBSCertificate (no version, no [1] [2] [3]) is read completely
		read.tagReader.modified = false;
		read.thirdTag.setPresent(false);
		byte[] v1 = encode(read);
		TagChainFilter v1Read = new TagChainFilter();
		assertEquals(v1.length, v1Read.decode(v1, 0));
		assertTrue(v1Read.complete);
		// a truncated TBSCertificate consumes nothing and stays incomplete
		TagChainFilter cut = new TagChainFilter();
		assertEquals(0, cut.decode(java.util.Arrays.copyOf(tbs, tbs.length - 1), 0));
		assertFalse(cut.complete);
	}

	@Test
	void serialNumberKeepsItsOctetsOrEncodesTheValue()
	{
		BlobColumn serial = new BlobColumn();
		serial.value = "255";
		assertEquals("020200FF", hex(encode(serial)));
		// a non-minimal encoding read from input is written back as it was read
		BlobColumn read = new BlobColumn();
		read.decode(hex("0203 0000FF"));
		assertEquals("255", read.value);
		assertEquals("02030000FF", hex(encode(read)));
		BlobColumn negative = new BlobColumn();
		negative.value = "-129";
		assertEquals("0202FF7F", hex(encode(negative)));
	}

	@Test
	void signedDataCarriesCertificatesTheJdkReads() throws Exception
	{
		PageHeaderCodec signedData = new PageHeaderCodec();
		BaseCodec certificate = new BaseCodec();
		certificate.decode(cert.getEncoded());
		signedData.dataPageHeaderV2.items.add(certificate);
		byte[] sd = encode(signedData);
		BinaryWriter info = new BinaryWriter();
		info.write(sd);
		info.wrap(160);
		byte[] explicit = info.toByteArray();
		info = new BinaryWriter();
		info.writeValue("1.2.840.113549.1.7.2", 6);
		info.write(explicit);
		info.wrap(48);
		Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(info.toByteArray()));
		assertEquals(List.of(cert), new ArrayList<>(certs));

		PageHeaderCodec read = new PageHeaderCodec();
		assertEquals(sd.length, read.decode(sd, 0));
		assertTrue(read.complete);
		assertEquals(1, read.pageType.number);
		assertEquals("1.2.840.113549.1.7.1", read.statistics.contentType.value);
		assertNull(read.statistics.data);
		assertTrue(read.dataPageHeaderV2.isPresent());
		assertFalse(read.dictionaryHeader.isPresent());
		assertArrayEquals(sd, encode(read));
		// with content and no certificates, [0] is absent; crls [1] present
		PageHeaderCodec withContent = new PageHeaderCodec(() -> "hi".getBytes());
		withContent.dataPageHeaderV2.setPresent(false);
		withContent.dictionaryHeader.setPresent(true);
		assertEquals("301C 020101 3100 3011 06092A864886F70D010701 A004 04026869 A100 3100".replace(" ", ""), hex(encode(withContent)));
		PageHeaderCodec back = new PageHeaderCodec();
		back.decode(encode(withContent));
		assertEquals("hi", new String(back.statistics.data));
		assertFalse(back.dataPageHeaderV2.isPresent());
		assertTrue(back.dictionaryHeader.isPresent());
	}

	@Test
	void oaepParametersParseWithTheJdk() throws Exception
	{
		AlgorithmIdentifierSeq seq = new AlgorithmIdentifierSeq();
		seq.algorithmIdentifier.algorithm.value = "2.16.840.1.101.3.4.2.1";
		seq.algorithmIdentifier.parameters = element(5, new byte[0]);
		seq.parameters.hashAlgorithm.algorithm.value = "2.16.840.1.101.3.4.2.1";
		seq.digest.algorithm.value = "1.2.840.113549.1.1.9";
		seq.digest.parameters = element(4, "label".getBytes());
		byte[] der = encode(seq);
		AlgorithmParameters params = AlgorithmParameters.getInstance("OAEP");
		params.init(der);
		OAEPParameterSpec spec = params.getParameterSpec(OAEPParameterSpec.class);
		assertEquals("SHA-256", spec.getDigestAlgorithm());
		assertEquals("SHA-256", ((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm());
		assertArrayEquals("label".getBytes(), ((PSource.PSpecified) spec.getPSource()).getValue());

		// SHA-1 defaults are left out, and read back as defaults
		AlgorithmIdentifierSeq defaults = new AlgorithmIdentifierSeq();
		defaults.digest = seq.digest;
		params = AlgorithmParameters.getInstance("OAEP");
		params.init(encode(defaults));
		assertEquals("SHA-1", params.getParameterSpec(OAEPParameterSpec.class).getDigestAlgorithm());
		// all defaults: an empty SEQUENCE
		assertEquals("3000", hex(encode(new AlgorithmIdentifierSeq())));
		AlgorithmParameters.getInstance("OAEP").init(encode(new AlgorithmIdentifierSeq()));
		AlgorithmIdentifierSeq read = new AlgorithmIdentifierSeq();
		read.decode(der);
		assertTrue(read.decoded);
		assertEquals("2.16.840.1.101.3.4.2.1", read.parameters.hashAlgorithm.algorithm.value);
		assertArrayEquals(der, encode(read));
	}

	@Test
	void pbeParametersParseWithTheJdk() throws Exception
	{
		Frame frame = new Frame();
		frame.header.content = new byte[200];
		frame.header.content[199] = 7;
		frame.payload.number = 2048;
		byte[] der = encode(frame);
		assertEquals("3081CF0481C8", hex(java.util.Arrays.copyOf(der, 6)));
		AlgorithmParameters params = AlgorithmParameters.getInstance("PBEWithMD5AndDES");
		params.init(der);
		PBEParameterSpec spec = params.getParameterSpec(PBEParameterSpec.class);
		assertEquals(2048, spec.getIterationCount());
		assertArrayEquals(frame.header.content, spec.getSalt());
		Frame read = new Frame();
		assertEquals(der.length, read.decode(der, 0));
		assertEquals(2048, read.payload.number);
	}

	@Test
	void safeBagEncodesAsWorkedByHand()
	{
		String bag = "302A 060B2A864886F70D010C0A0101 A004 30020500"
			+ " 3115 3013 06092A864886F70D010914 3106 1E0400410042";
		CipherParamsCodec safeBag = new CipherParamsCodec();
		safeBag.algorithm.oid = "1.2.840.113549.1.12.10.1.1";
		safeBag.cipher.element = element(48, hex("0500"));
		Pkcs12Attribute name = new Pkcs12Attribute();
		name.attrId.value = "1.2.840.113549.1.9.20";
		BaseCodec text = new BaseCodec(30);
		text.value = "AB";
		name.values.elements.add(text);
		safeBag.iv.items.add(name);
		safeBag.iv.setPresent(true);
		assertEquals(bag.replace(" ", ""), hex(encode(safeBag)));

		CipherParamsCodec read = new CipherParamsCodec();
		read.decode(hex(bag));
		assertTrue(read.complete);
		assertEquals("1.2.840.113549.1.12.10.1.1", read.algorithm.oid);
		assertTrue(read.iv.isPresent());
		assertEquals("AB", ((BaseCodec) ((Pkcs12Attribute) read.iv.items.get(0)).values.elements.get(0)).value);
		assertEquals(bag.replace(" ", ""), hex(encode(read)));
		// without attributes; and a bag type that is not known
		CipherParamsCodec bare = new CipherParamsCodec();
		bare.decode(hex("3013 060B2A864886F70D010C0A0103 A004 30020500"));
		assertTrue(bare.complete);
		assertFalse(bare.iv.isPresent());
		ArchiveException e = assertThrows(ArchiveException.class,
			() -> new CipherParamsCodec().decode(hex("3013 060B2A864886F70D010C0A0109 A004 30020500")));
		assertEquals(224, e.getCode());
	}

	@Test
	void smallElementsEncodeAsWorkedByHand()
	{
		LengthPrefixedWriter utf8 = new LengthPrefixedWriter();
		utf8.value = "\u00e9";
		assertEquals("0C02C3A9", hex(encode(utf8)));

		RdnSequenceWriter rdns = new RdnSequenceWriter();
		RelativeDistinguishedName rdn = new RelativeDistinguishedName();
		rdn.content = hex("3009 0603550403 0C024142");
		rdns.elements.add(rdn);
		assertEquals("300D310B30090603550403 0C024142".replace(" ", ""), hex(encode(rdns)));

		String pair = "3006 020101 0401AA";
		PairedCodec paired = new PairedCodec();
		assertEquals(8, paired.decode(hex(pair + "FF"), 0));
		assertTrue(paired.parsed);
		assertEquals(2, paired.firstPart.tag);
		assertEquals(pair.replace(" ", ""), hex(encode(paired)));

		String record = "3009 0500 0401AA 3102 0500";
		EncodedRecord rec = new EncodedRecord();
		rec.deserialize(hex(record), 0);
		assertTrue(rec.trailerCodec.parsed);
		BinaryWriter w = new BinaryWriter();
		rec.serialize(w);
		assertEquals(record.replace(" ", ""), hex(w.toByteArray()));
	}

	@Test
	void malformedInputAndWrongItemsAreRefused()
	{
		// a missing part leaves the element incomplete; trailing fields and wrong tags are errors
		PairedCodec oneHalf = new PairedCodec();
		assertEquals(0, oneHalf.decode(hex("3003 020101"), 0));
		assertFalse(oneHalf.parsed);
		assertEquals(225, assertThrows(ArchiveException.class, () -> new PairedCodec().decode(hex("3008 020101 0401AA 0500"), 0)).getCode());
		assertEquals(223, assertThrows(ArchiveException.class, () -> new PairedCodec().decode(hex("3103 020101"), 0)).getCode());
		assertEquals(0, new Frame().decode(hex("3005 0401"), 0));

		RdnSequenceWriter rdns = new RdnSequenceWriter();
		rdns.elements.add("CN=x");
		assertEquals(222, assertThrows(ArchiveException.class, () -> encode(rdns)).getCode());
		Pkcs12AttributeSet attributes = new Pkcs12AttributeSet();
		attributes.items.add(new BaseCodec(48));
		assertEquals(222, assertThrows(ArchiveException.class, () -> encode(attributes)).getCode());
		SetOfAttributeValues values = new SetOfAttributeValues();
		values.elements.add(new ObjectIdCodec());
		assertEquals(222, assertThrows(ArchiveException.class, () -> encode(values)).getCode());
	}

	static byte[] keyStore(String type, String password, String keyPassword) throws Exception
	{
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(null, null);
		ks.setKeyEntry("me", keys.getPrivate(), keyPassword.toCharArray(), new Certificate[] {cert});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, password.toCharArray());
		return out.toByteArray();
	}

	static List<String> list(KeyStoreCertificateStore store) throws Exception
	{
		List<String> seen = new ArrayList<>();
		store.listCertificates((subject, issuer, serial, thumbprint, hasKey) -> seen.add(subject + "|" + serial + "|" + hasKey));
		return seen;
	}

	@Test
	void loadsPfxAndJksStoresAndRefusesWrongPasswords(@TempDir Path dir) throws Exception
	{
		String listed = cert.getSubjectDN().getName() + "|" + SERIAL.toString(16) + "|true";
		byte[] pfx = keyStore("PKCS12", "secret", "secret");
		Path file = dir.resolve("store.pfx");
		Files.write(file, pfx);
		KeyStoreCertificateStore store = new KeyStoreCertificateStore();
		store.open(2, CryptoUtil.toBytes(file.toString()), "secret");
		assertEquals(List.of(listed), list(store));
		PublicKeyInfo info = store.getInfoBySubject("cn=asn1 test", BaseCertificateStore.EMPTY_BYTES);
		assertEquals(SERIAL.toString(16), info.getSerialNumber());
		assertEquals(cert, store.getCertificate());
		store.setKeyPassword("secret");
		assertTrue(store.exportKeyPem().startsWith("-----BEGIN PRIVATE KEY-----"));
		KeyStore exported = KeyStore.getInstance("PKCS12");
		exported.load(new ByteArrayInputStream(store.exportPfx("other")), "other".toCharArray());
		assertEquals(cert, exported.getCertificate(exported.aliases().nextElement()));

		assertEquals(271, assertThrows(ArchiveException.class, () -> new KeyStoreCertificateStore().open(3, pfx, "wrong")).getCode());
		assertEquals(271, assertThrows(ArchiveException.class, () -> new KeyStoreCertificateStore().open(3, pfx, "")).getCode());
		assertEquals(702, assertThrows(ArchiveException.class, () -> new KeyStoreCertificateStore().open(1, pfx, "secret")).getCode());
		assertEquals(272, assertThrows(ArchiveException.class, () -> store.getInfoBySubject("CN=nobody", BaseCertificateStore.EMPTY_BYTES)).getCode());

		byte[] jks = keyStore("JKS", "storepw", "keypw");
		KeyStoreCertificateStore jstore = new KeyStoreCertificateStore();
		jstore.open(5, jks, "storepw");
		jstore.setKeyPassword("keypw");
		assertNotNull(jstore.getPrivateKey("me"));
		jstore.setKeyPassword("nope");
		assertEquals(289, assertThrows(ArchiveException.class, () -> jstore.getPrivateKey("me")).getCode());
		assertEquals(271, assertThrows(ArchiveException.class, () -> new KeyStoreCertificateStore().open(5, jks, "wrong")).getCode());

		// one certificate through the store types of the base class, and through CertificateStore
		CertificateStore one = new CertificateStore(3, pfx, "secret", "*");
		assertEquals(SERIAL.toString(16), one.getSerialNumber());
		assertArrayEquals(cert.getEncoded(), one.getEncoded());
		assertEquals(cert.getEncoded().length, new CertificateStore(7, CryptoUtil.toPem(cert.getEncoded(), "CERTIFICATE"), "", "asn1").getEncoded().length);
		assertEquals(SERIAL.toString(16), new CertificateStore(5, jks, "storepw", "", "me").getSerialNumber());
		assertEquals(272, assertThrows(ArchiveException.class, () -> new CertificateStore(5, jks, "storepw", "", "other")).getCode());

		// the facade over the key engine reports a store that does not open
		KeyStoreAdapter adapter = new KeyStoreAdapter();
		adapter.loadKeyBytes(3, pfx, "secret", "*");
		assertThrows(DriverException.class, () -> adapter.loadKeyBytes(3, pfx, "wrong", "*"));
		adapter.setStoreTypeName("pfxBlob");
		assertThrows(DriverException.class, () -> adapter.setStoreTypeName("PFX"));
		assertThrows(DriverException.class, () -> adapter.setStoreTypeName(null));
	}

	@Test
	void trustRequestNeedsAStoreJavaCanOpen() throws Exception
	{
		// the request reads the Windows "MY" store (type 0), which Java cannot open
		CertificateTrustRequest request = new CertificateTrustRequest();
		assertTrue(request.getContentId().endsWith(".p7b"));
		assertEquals(508, assertThrows(ArchiveException.class, () -> request.buildTrustRequest(true)).getCode());
		assertEquals(508, assertThrows(ArchiveException.class, () -> request.buildTrustResponse(false)).getCode());
		assertEquals(request.getContentId(), ((CertificateTrustRequest) request.clone()).getContentId());
		assertEquals("31", CertificateTrustRequest.hexToDecimal("1F"));
		assertEquals(new BigInteger("FFFFFFFFFFFFFFFFF", 16).toString(), CertificateTrustRequest.hexToDecimal("FFFFFFFFFFFFFFFFF"));
		assertEquals(508, assertThrows(ArchiveException.class, () -> CertificateTrustRequest.hexToDecimal("xyz")).getCode());
	}
}
