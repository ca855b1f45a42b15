/*
 * Callback for per-batch status reports and for bytes delivered on a named channel.
 */
package TelveTra;

public interface ResultHandler {
    void reportStatus(int batchNum, String exceptionStr);
    void receiveBytes(String channel, byte[] bytes);
}
