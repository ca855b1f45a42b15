/*
 * Switchable component that transforms string values and tells which CheckTarget it accepts.
 */
package TelveTra;

interface Toggleable {
   void setEnabled(boolean enabled) throws Exception;

   boolean isEnabled() throws Exception;

   String transform(String value) throws Exception;

   boolean accepts(CheckTarget target);
}
