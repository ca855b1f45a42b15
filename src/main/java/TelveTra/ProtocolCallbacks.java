/*
 * Declares thirteen void notification methods that a caller invokes with plain values: ints and
 * longs, strings, string and byte arrays, and boolean arrays. Every method returns void, so an
 * implementer can only react to each call, and any implementing class must define all of them.
 */
package TelveTra;

public interface ProtocolCallbacks {

  void onLogMessage(int level, String message);


  void onConnectionEvent(String server, int port, String string);


  void onTransferComplete(String string, String string1, boolean b, long l, String string2, boolean b1);


  void onWarning(int warningCode, String message);


  void onMessage(int mesageType, String msg, String dataType);


  void onDetail(int startPos, String currentPath, String subPath, String value);


  void onStatus(int lastNode, String subPath, String string2);


  void onArguments(String[] params);


  void onRequest(String contentType, String string1, String string2, String[] params, boolean last);


  void onPayload(byte[] data, String string, String asyncWait, String string1, String string2, String string3, boolean[] attrs);


  void onText(String text);


  void onCode(int code, String subPath, String string);


  void onRecord(int type, String server, String string1, long reportId, int i, byte[] errorJson, boolean[] result);
}
