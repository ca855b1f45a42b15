/*
 * Builds a PacketBase with code 8, then sets its flags to 192.
 */
package TelveTra;

public class PacketSession extends PacketBase
{
  public PacketSession(Object buffer, Object context) {
    super(buffer, context, 8);
    setFlags(192);
  }
}
