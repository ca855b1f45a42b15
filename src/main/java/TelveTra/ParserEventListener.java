/*
 * Thirteen void callbacks, none returning a value. Eight of them overload one one-letter name and
 * are told apart only by their parameter count and types, so an argument of the wrong type can
 * silently select a different overload.
 */
package TelveTra;

public interface ParserEventListener {
	void a(String cert, String amount, String bem, String meia);
	void g(int length);
	void a(int offset, String base64);
	void a(String encoding, String text);
	void a(int event, String content, String m3contact2);
	void b(String m3contact2, String language);
	/**
	 * With eleven parameters, several of them adjacent Strings, two swapped arguments still
	 * compile.
	 */
	void a(String startTag, String endTag, String appId, long sessionId, String expire, String testEntry, String idDg, String idEf, String idBirth, boolean isBreak, boolean cut);
	void c(String pageTag, String securitySubstituteTag);
	void a(int begin, long anInt1, long anInt2, int eventNum);
	void a(byte[] symbol48, String idDg, String appId, String expire, boolean[] idx);
	void n(String releaseInfo);
	void h(int event);
	void a(int id3count, long anInt1, int len, byte[] init_cookie);
}
