package TelveTra;

public interface EventSink2 {
	void onMessage(String source, int code, String text);
	void onStatus(int status);
	void onError(int code, String description);
	void onLog(int level, String message);
	void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
	void onNotice(String message);
	void onProgress(int data);
	void onTransfer(int source, long destination, int key, byte[] length);
}
