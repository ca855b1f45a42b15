/*
 * Declares callbacks for row output: block start, depth change, and name, pair, range, count and
 * byte-payload events. Some of these callbacks carry an event id.
 */
package TelveTra;

public interface RowEventSink extends EventListener2 {

  void onBlockBegin(String blockTypeQuery, boolean blockTypeSample, long valueCount, String measureType);

  void onLevelChange(int depth);

  void onNameEvent(int eventId, String symbolText);

  void onPairEvent(int eventId, String symbolText, String valueText);

  void onRangeEvent(int eventId, long first, long second, int mtypeCode);

  void onCountEvent(int count);

  void onBytesEvent(int eventId, long stringCode, int length, byte[] bytes);
}
