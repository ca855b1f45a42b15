/*
 * Declares a BaseElement subclass that adds no members of its own.
 */
package TelveTra;

public class Placeholder extends BaseElement {

}
