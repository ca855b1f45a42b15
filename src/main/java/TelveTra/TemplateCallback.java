/*
 * A listener interface with no members of its own.
 */
package TelveTra;

public interface TemplateCallback extends TemplateListener {
}
