/*
 * Runs a select/switch-style element. The constructor requires exactly one of the value or attr
 * attributes. execute resolves that attribute to a string, then runs every child CaseBlock whose
 * matches returns true. If none matched, or the string is null, it runs the default block instead.
 * Entering and leaving the element on the context are always paired, and errors are reported to
 * the context and rethrown.
 */
package TelveTra;

import java.util.Enumeration;

public class ParamElement implements Executable, ElementContainer {

  /**
   * The tag names this element handles. matchName picks which one names this element, and that
   * name is used in error messages.
   */
  static final MatchNames SELECT_TAGS = new MatchNames("select",
    "rsb:select", "api:select", "arc:select", "switch");

  private String name = null;
  private Expression2 valueParam, attrParam;

  private DefaultBlock child;
  private Element element;

  public ParamElement(Element em) throws ElementException {
    element = em;

    name = SELECT_TAGS.matchName(element);

    int attrCount = 0;
    // Attribute names are matched ignoring case, and any name other than value or attr is
    // rejected.
    Enumeration e = element.attributes.elements();
    while (e.hasMoreElements()) {
      Attribute a = (Attribute) e.nextElement();
      String name = a.getName();
      String value = a.getValue();

      if (name.equalsIgnoreCase("value")) {
        valueParam = new Expression2(value, element);
      }
      else if (name.equalsIgnoreCase("attr")) {
        attrParam = new Expression2(value, element);
      } else {
        throw new ElementException(getName(), "Unknown attribute " + name + ".", element);
      }
      attrCount++;
    }

    // The two checks together enforce exactly one of value or attr.
    if (valueParam == null && attrParam == null) {
      throw new ElementException(getName(),
        "The parameter value OR attr must be specified for " + getName() + ".",
        element);
    }
    if (valueParam != null && attrParam != null) {
      throw new ElementException(getName(),
        "Both value OR attr cannot be specified for " + getName() + ".",
        element);
    }
  }

  @Override
  public void execute(RequestContext plc) throws ProcessingException {
    boolean processed = false;
    // The location is set before entering the element, so errors raised inside report this
    // element's position.
    plc.setLocation(element.location);
    plc.enterElement(this);
    try {
      String resName = resolveName(this, plc);
      try {
        if (resName != null) {
          // The scan does not stop at the first match. Every matching case runs, and
          // ExitCaseException ends only the current case before the next child is checked.
          Enumeration enumer = element.getChildren().elements();
          while (enumer.hasMoreElements()) {
            Element ch = (Element) enumer.nextElement();
            if (ch.handler instanceof CaseBlock) {
              CaseBlock b = (CaseBlock) ch.handler;
              if (b.matches(resName, plc)) {
                processed = true;
                try {
                  b.execute(plc);
                }
                catch (ExitCaseException e) {
                  // break
                }
              }
            }
          }
        }

        // The default block runs when the name resolves to null or no case matched. A
        // BreakException leaves both the case loop and the default.
        if (!processed && child != null) {
          child.execute(plc);
        }
      }
      catch(BreakException e) {}
    }
    catch (ProcessingException e) {
      // The error is passed to the context before being rethrown. The finally block exits the
      // element on every path.
      plc.onError(this, e);
      throw e;
    }
    finally {
      plc.exitElement(this);
    }
  }

  /**
   * With value, the expression's result is the name. With attr, the result is an alias split at
   * its first dot. For example, "order.id" reads attribute "id" of item "order", while "id" alone
   * reads it from the default item.
   */
  public static String resolveName(ParamElement p, RequestContext plc) throws ProcessingException {
    String name=null, alias=null;
    if (p.valueParam != null) {
      name = p.valueParam.evaluate(plc);
    } else {
      alias = p.attrParam.evaluate(plc);
      int idx = alias.indexOf('.');
      if (idx != -1) {
        name = plc.getItem(alias.substring(0, idx)).getAttribute(alias.substring(idx + 1));
      } else {
        name = plc.getDefaultItem().getAttribute(alias);
      }
    }

    return name;
  }

  @Override
  public void addChild(Element element) {
    // A DefaultBlock child is removed from the element's children so the case loop never sees it.
    // It is kept separately, and a later one replaces an earlier one.
    if (element.handler instanceof DefaultBlock) {
      this.element.removeChild(element);
      this.child = (DefaultBlock) element.handler;
    }
  }

  public String getName() {
    return name;
  }
}
