/*
 * Declares a callback interface of eleven methods, ten overloads of a and one b, that a caller
 * picks by argument types. An implementation must supply every one, and a(int) and b(int) are told
 * apart only by name.
 */
package TelveTra;

public interface ReaderEventHandler {
	void a(int length);
	void a(int offset, String base64);
	void a(int sourceId, int destId, boolean[] fields);
	void a(String encoding, String text);
	void a(int event, String content, String m3contact2);
	void a(int begin, long anInt1, long anInt2, int eventNum);
	void a(String startTag, String endTag, String docType, String securitySubstituteTag, int elementCount, String pageTag, String testEntry, long idEf, String idBirth, boolean cut);
	void a(byte[] symbol48, String idDg, String appId, String expire, boolean[] idx);
	void a(String releaseInfo);
	void b(int event);
	void a(int id3count, long anInt1, int len, byte[] init_cookie);
}
