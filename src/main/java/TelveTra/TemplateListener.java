/*
 * A marker interface with no members, extended by TemplateCallback.
 */
package TelveTra;

public interface TemplateListener {
}
