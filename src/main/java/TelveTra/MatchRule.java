/*
 * Builds a conditional rule from an element's pattern, value and type attributes. When evaluated,
 * it runs the element's child handlers if the formatted value matches the formatted pattern, and
 * otherwise hands off to an optional GroupRule fallback. Matching is exact string equality, a glob
 * via GlobUtils, or a regular-expression search, chosen once in the constructor as matchMode 0, 1
 * or 2. Evaluation is bracketed by enter and leave on the RequestContext.
 */
package TelveTra;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class MatchRule implements SetCommand, Closeable
{
    static final MatchNames matchInfo;
    private String name;
    private int matchMode;
    private Expression2 patternExpr;
    private Expression2 valueExpr;
    private Element element;
    private SetCommand fallback;
    private Pattern compiledPattern;
    
    public MatchRule(final Element element) throws ElementException {
        this.name = null;
        this.matchMode = 0;
        this.element = element;
        this.name = MatchRule.matchInfo.lookup(element);
        String s = "exact";
        final Enumeration<Attribute> elements = this.element.attributes.elements();
        int n = 0;
        while (elements.hasMoreElements()) {
            final Attribute attribute = elements.nextElement();
            final String attrName = attribute.getName();
            final String attrValue = attribute.getValue();
            // Attribute names are compared ignoring case; a repeated attribute overwrites the
            // earlier one.
            if (attrName.equalsIgnoreCase("pattern")) {
                this.patternExpr = new Expression2(attrValue, this.element);
            }
            else if (attrName.equalsIgnoreCase("type")) {
                s = attrValue;
            }
            else {
                if (!attrName.equalsIgnoreCase("value")) {
                    // Any attribute besides pattern, type and value rejects the whole element.
                    throw new ElementException(this.getName(), "Unknown attribute " + attrName + ".", this.element);
                }
                this.valueExpr = new Expression2(attrValue, this.element);
            }
            ++n;
        }
        if (this.valueExpr == null || this.patternExpr == null) {
            throw new ElementException(this.getName(), "The attribute 'value' & 'pattern' must be specified for a " + this.getName() + ".", this.element);
        }
        // type values are case-sensitive, so 'Glob' is rejected; an absent type means exact.
        if (s.equals("exact")) {
            this.matchMode = 0;
        }
        else if (s.equals("glob")) {
            this.matchMode = 1;
        }
        else {
            if (!s.equals("regex")) {
                throw new ElementException(this.getName(), "The attribute 'type' can only be 'exact', 'glob' or 'regex'.", this.element);
            }
            this.matchMode = 2;
        }
    }
    
    @Override
    public void evaluate(final RequestContext requestContext) throws ProcessingException {
        requestContext.setLocation(this.element.location);
        requestContext.enter(this);
        try {
            if (matches(this, requestContext)) {
                final Enumeration<Element> elements = this.element.getChildren().elements();
                while (elements.hasMoreElements()) {
                    // Children without a handler are skipped; the rest run in document order, and
                    // each must be an Executable.
                    final Executable setCommand = (Executable)elements.nextElement().handler;
                    if (setCommand == null) {
                        continue;
                    }
                    setCommand.execute(requestContext);
                }
            }
            else if (this.fallback != null) {
                this.fallback.evaluate(requestContext);
            }
        }
        catch (ProcessingException ex) {
            // The error is reported to the context before being rethrown; leave still runs in the
            // finally block, so enter and leave always pair.
            requestContext.onError(this, ex);
            throw ex;
        }
        finally {
            requestContext.leave(this);
        }
    }
    
    public static boolean matches(final MatchRule matchRule, final RequestContext requestContext) throws ProcessingException {
        boolean matched = false;
        // Both expressions are formatted against the current context on each call, before the mode
        // is checked.
        final String value = matchRule.valueExpr.format(requestContext);
        final String pattern = matchRule.patternExpr.format(requestContext);
        switch (matchRule.matchMode) {
            case 0: {
                // Case-sensitive equality; the pattern's text is not interpreted.
                if (pattern.equals(value)) {
                    matched = true;
                    break;
                }
                break;
            }
            case 1: {
                if (GlobUtils.matches(value, pattern)) {
                    matched = true;
                    break;
                }
                break;
            }
            case 2: {
                // A dynamic pattern expression is compiled again on every evaluation.
                if (matchRule.compiledPattern != null) {
                    if (matchRule.patternExpr.isDynamic()) {
                        matchRule.compiledPattern = Pattern.compile(pattern);
                    }
                }
                else {
                    // A static pattern is compiled on first use and cached on the rule for later
                    // calls.
                    matchRule.compiledPattern = Pattern.compile(pattern);
                }
                // find() succeeds on a match anywhere in the value, so a pattern like 'ab' matches
                // 'xaby'; anchors are needed for a whole-value match.
                if (matchRule.compiledPattern.matcher(value).find()) {
                    matched = true;
                    break;
                }
                break;
            }
        }
        return matched;
    }
    
    @Override
    public void setFallback(final Element element) {
        // Only an element whose handler is a GroupRule is linked and used as fallback; any other
        // element is ignored.
        if (element.handler instanceof GroupRule) {
            this.element.link(element);
            this.fallback = (GroupRule)element.handler;
        }
    }
    
    public String getName() {
        return this.name;
    }
    
    static {
        matchInfo = new MatchNames("match", "rsb:match", "api:match", "arc:match");
    }
}
