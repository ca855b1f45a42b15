package TelveTra;

/**
 * The base of an element (Placeholder, "element with no behaviour of its own"). The sample calls
 * no member of it, so it declares none.
 */
public class BaseElement
{
}
