package TelveTra;

/**
 * The root of the listeners that receive a result's or a decoder's events.
 */
public interface EventListener2 extends java.util.EventListener
{
}
