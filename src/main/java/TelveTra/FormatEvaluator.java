/*
 * Applies a named or default formatter to a column value, a whole message or a list of feeds,
 * applies a named scalar function to a plain value, and calls static functions by name. Each
 * public method first turns the stored parameter expressions into strings against the request
 * context, then fetches the formatter from the context by formatName. The evaluate paths use a
 * shared static default when no name was given. Any failure is rethrown as an ElementException
 * whose text names the formatter or function, shows each parameter evaluated again (marking the
 * ones that fail) and quotes the trimmed source.
 */
package TelveTra;

import java.util.Vector;

class FormatEvaluator {
    /**
     * These defaults are static, so every instance shares the same three formatter objects.
     */
    private static ScalarFunction defaultArrayFormatter = new DefaultArrayFormatter();

    private static MessageProcessor defaultUrlFormatter = new DefaultUrlFormatter();

    private static ExpressionFormatter defaultExpressionFormatter = new DefaultExpressionFormatter();

    private Vector parameters;

    /**
     * Refilled on each evaluate call; it stays null when there are no parameter expressions, and
     * that null is what the formatters then receive.
     */
    private String[] evaluatedParameters;

    private String formatName;
    private String source = "";
    private Element context;

    /**
     * This constructor leaves formatName and parameters null, so the evaluate paths pick the
     * default formatters and no parameters are evaluated.
     */
    public FormatEvaluator(Element context, String pSource) throws ElementException {
        this.context = context;
        source = pSource;
    }

    public FormatEvaluator(String pFormatName, Vector pParameters, String pSource, Element context)
            throws ElementException {
        // A null or empty name is rejected, so an instance built this way always has a non-null
        // formatName.
        if (pFormatName != null && pFormatName.length() > 0) {
            this.context = context;
            formatName = pFormatName;
            parameters = pParameters;
            source = pSource;
        } else {
            throw new ElementException("rsb:format", "Malformed formatter, null formatter.", context);
        }
    }

    private void evaluateParameters(RequestContext ctx) throws ProcessingException {
        if (parameters == null)
            return;

        // The array has one slot per expression, in the same order, so formatters see parameters
        // by position.
        evaluatedParameters = new String[parameters.size()];
        for (int i = 0; i < parameters.size(); i++)
            evaluatedParameters[i] = ((Expression2) parameters.elementAt(i)).evaluate(ctx);
    }

    public String evaluate(RequestContext ctx, ParameterMap message, boolean ph, String columnRef, int refType)
            throws ProcessingException {
        String res;

        try {
            // A refType other than 2, 3 or 4 matches no branch, and the method returns this empty
            // string.
            res = "";

            evaluateParameters(ctx);

            // 2: column value, 3: column expression, 4: feed url
            if (refType == 2) {
                ColumnRef sp = ColumnRefParser.parseColumnRef(columnRef);
                // A null result means the column reference could not be parsed; the exception
                // thrown here is caught below and wrapped with the formatter description.
                if (sp == null)
                    throw new ElementException("rsb:format",
                            "Attempt to reference the value of an attribute using an invalid name " + columnRef,
                            context);

                if (sp.isExpression) {
                    ExpressionFormatter expressionFormatter;
                    ParameterMap param;

                    if (formatName == null)
                        expressionFormatter = defaultExpressionFormatter;
                    else
                        expressionFormatter = ctx.getExpressionFormatter(formatName);

                    param = null;
                    // The whole message is passed only when ph is set and the reference is a
                    // wildcard, with name "*" and prefix either null or "*"; any other reference
                    // passes the selected part of the message.
                    if (ph && (sp.prefix == null || sp.prefix.equals("*")) && sp.name.equals("*"))
                        param = message;
                    else
                        param = message.select(columnRef, ph);

                    res = expressionFormatter.format(new MessageWrapper(param), evaluatedParameters);
                } else {
                    ScalarFunction df;

                    if (formatName == null)
                        df = defaultArrayFormatter;
                    else
                        df = ctx.getScalarFunction(formatName);

                    // The lookup key is the bare name, or prefix and name joined by a colon, so
                    // prefix "a" and name "b" give "a:b".
                    Vector col = message.getValues(sp.prefix == null ? sp.name : sp.prefix + ":" + sp.name, ph);
                    String[] value = null;

                    // Without an index, all of the column's values are passed; a missing column
                    // yields a one-element array holding null, so the formatter always gets at
                    // least one slot.
                    if (sp.isIndexed == false) {
                        if (col == null) {
                            value = new String[1];
                            value[0] = null;
                        } else {
                            value = new String[col.size()];
                            for (int i = 0; i < col.size(); i++)
                                value[i] = (String) col.elementAt(i);
                        }
                    } else {
                        // Positive indexes are 1-based: with 3 values, index 3 reads elementAt(2),
                        // and index 4 fails the size test and gives a single null. Index -1 passes
                        // the test for any non-null column and stands for the count.
                        if (col != null && col.size() >= sp.index) {
                            value = new String[1];
                            if (sp.index == -1) {
                                // this is the [] syntax - check if there's a suffix
                                if (sp.suffix != null)
                                    throw new ElementException("rsb:format", "Invalid array suffix " + sp.suffix, context);
                                // return the number of elements
                                value[0] = "" + col.size();
                            } else
                                value[0] = (String) col.elementAt(sp.index - 1);
                        } else {
                            value = new String[1];
                            value[0] = null;
                        }
                    }
                    res = df.format(value, evaluatedParameters);
                }
            } else if (refType == 3) {
                ExpressionFormatter expressionFormatter;

                if (formatName == null)
                    expressionFormatter = defaultExpressionFormatter;
                else
                    expressionFormatter = ctx.getExpressionFormatter(formatName);

                res = expressionFormatter.format(new MessageWrapper(message), evaluatedParameters);
            } else if (refType == 4) {
                MessageProcessor urlFormatter;

                if (formatName == null) {
                    urlFormatter = defaultUrlFormatter;
                } else {
                    urlFormatter = ctx.getUrlFormatter(formatName);
                }

                // The feed list is fetched from the context with the key the message builds from
                // columnRef; a missing or empty list is an error.
                Vector feeds = (Vector) ctx.feeds.get(message.getFeedKey(columnRef));

                if (feeds == null || feeds.size() == 0) {
                    throw new ElementException("rsb:format", "No feed url found in :" + columnRef, context);
                }

                // only the first feed receives the formatter parameters
                res = urlFormatter.formatFirst(new MessageWrapper((ParameterMap) feeds.elementAt(0)), evaluatedParameters);

                // The other feeds are formatted without parameters and appended in order, and
                // formatEnd's text goes last; three feeds mean formatFirst, then formatNext twice,
                // then formatEnd.
                for (int i = 1; i < feeds.size(); i++) {
                    res += urlFormatter.formatNext(new MessageWrapper((ParameterMap) feeds.elementAt(i)));
                }

                res += urlFormatter.formatEnd();
            }
        } catch (Exception e) {
            // With columnRef "x", no name and one parameter that gives "1", the text is [ x
            // ]("1"); with name "f" it is [ x | f("1") ], because the closing bracket comes before
            // the parameters only for the default formatter.
            String description = "[ " + columnRef;
            boolean defaultFormatter = false;

            if (formatName == null) {
                description += " ]";
                defaultFormatter = true;
            } else
                description += " | " + formatName;

            if (parameters != null) {
                description += "(";

                for (int i = 0; i < parameters.size(); i++) {
                    description += (i == 0 ? "\"" : ", \"");

                    try {
                        // The parameters are evaluated again rather than read from
                        // evaluatedParameters, which may be partly filled if evaluateParameters
                        // was what threw; a parameter that fails here is shown as its expression
                        // text between FAILED markers.
                        description += ((Expression2) parameters.elementAt(i)).evaluate(ctx);
                    } catch (Exception ee) {
                        description += " FAILED -> " + ((Expression2) parameters.elementAt(i)).toString() + " <- FAILED ";
                    }

                    description += "\"";
                }

                description += ")";
            }

            if (defaultFormatter == false)
                description += " ]";

            throw new ElementException("rsb:format",
                    "Formatter " + description + " failed in the evaluation of " + source.trim() + ". The error was:\n"
                            + ExceptionUtil.describe(e),
                    context);
        }

        return res;
    }

    /**
     * The value is passed as a one-element array to the scalar function named by formatName;
     * unlike evaluate, there is no fallback to a default formatter.
     */
    public String evaluateValue(RequestContext ctx, String value) throws ProcessingException {
        try {
            evaluateParameters(ctx);

            ScalarFunction df = ctx.getScalarFunction(formatName);
            String[] param = new String[1];
            param[0] = value;

            return df.format(param, evaluatedParameters);
        } catch (Exception e) {
            throw createValueError(ctx, value, e);
        }
    }

    private ElementException createValueError(RequestContext ctx, String value, Exception e) {
        // This assigns the field, so on an instance with no name the label stays in formatName for
        // later calls as well.
        if (formatName == null)
            formatName = "[] - ValueOf";

        String ph = "";

        if (parameters != null)
            for (int i = 0; i < parameters.size(); i++) {
                try {
                    // Each parameter value starts on a new line, so two parameters give "\nA\nB".
                    ph += "\n";
                    ph += ((Expression2) parameters.elementAt(i)).evaluate(ctx);
                } catch (Exception ee) {
                    ph += "Unable to evaluate: " + ((Expression2) parameters.elementAt(i)).toString();
                }
            }

        return new ElementException(
                "rsb:format", "Formatter " + formatName + " failed in the evaluation of " + source.trim()
                        + ". The error was:\n" + ExceptionUtil.describe(e) + "\nValue: " + value + "\nParameters: " + ph,
                context);
    }

    public String evaluateStaticFunction(RequestContext ctx, String rsbOps, String functionName)
            throws ProcessingException {
        try {
            evaluateParameters(ctx);

            // A given prefix "x" becomes "x.RSBFunctions"; null becomes the lowercased default,
            // "rssbus.rsbops.RSBFunctions".
            if (rsbOps != null)
                rsbOps += ".RSBFunctions";
            else
                rsbOps = "RSSBus.RsbOps".toLowerCase() + ".RSBFunctions";

            // The extended class name is what createStaticError reports when this call fails; if
            // evaluateParameters fails first, rsbOps is still the value that was passed in.
            Object param = ctx.invokeStaticFunction(rsbOps, functionName, evaluatedParameters);

            // A null result is returned as null, not as the string "null".
            return param == null ? null : param.toString();
        } catch (Exception e) {
            throw createStaticError(ctx, rsbOps, functionName, e);
        }
    }

    private ElementException createStaticError(RequestContext ctx, String rsbOps, String functionName, Exception e) {
        // Parameters "a" and "b" for function fn give [ ns.RSBFunctions.fn("a", "b") ], and
        // without parameters just [ ns.RSBFunctions.fn ].
        String ph = "[ " + rsbOps + "." + functionName;
        if (parameters != null) {
            ph += "(";
            for (int i = 0; i < parameters.size(); i++) {
                ph += (i == 0 ? "\"" : ", \"");
                try {
                    ph += ((Expression2) parameters.elementAt(i)).evaluate(ctx);
                } catch (Exception ee) {
                    ph += " FAILED -> " + ((Expression2) parameters.elementAt(i)).toString() + " <- FAILED ";
                }
                ph += "\"";
            }
            ph += ")";
        }

        ph += " ]";

        return new ElementException(
                "rsb:format", "Static function " + ph + " failed in the evaluation of " + source.trim()
                        + ". The error was:\n" + ExceptionUtil.describe(e),
                context);
    }
}
