/*
 * Resolves calls named with an "L_" prefix to date range literal objects. initHandlers builds one
 * shared list of prototypes only when the AllowDateLiterals setting is "All", guarded by a lock
 * and published through a volatile field. findHandler strips the prefix and scans that list for a
 * prototype whose getName matches. It then builds a new instance of that class through its
 * QueryContext constructor and applies an optional numeric argument as the amount.
 */
package TelveTra;

import java.util.ArrayList;

class LiteralHandlers {
    /**
     * Guards the one-time build of handlers.
     */
    private static Object lock = new Object();
    /**
     * Null until the list is fully built; volatile so other threads see the finished list.
     */
    protected static volatile ArrayList<AbstractRangeFunction> handlers = null;

    /**
     * The list is built once for the whole process, using the first caller's query context; a
     * lookup makes its literal anew from the one found here. A
     * setting other than "All" leaves it null, so later calls retry the check.
     */
    protected static void initHandlers(QueryContext queryContext) {
        // Fast path once the list exists, with no locking.
        if(handlers != null) {
            return;
        }
        
        // Defaults to "All" when the setting is missing.
        String kind = ProcedureMap.settings.get(Expression.AllowDateLiterals, "All");
        if(ErrorContext.isEmpty(kind)) {
            return;
        }

        // Build the handler list only once
        synchronized(lock) {
            // Checked again under the lock because another thread may have built the list in the
            // meantime.
            if(handlers != null || !ErrorContext.areEqual("All", kind)) {
                return;
            }

            // Filled as a local list so that the field is assigned only once it is complete, never
            // while partly filled.
            ArrayList<AbstractRangeFunction> handlers = new ArrayList<AbstractRangeFunction>();
            handlers.add(new DateLiteralRange01(queryContext));
            handlers.add(new DateLiteralRange02(queryContext));
            handlers.add(new DateLiteralRange03(queryContext));
            handlers.add(new DateLiteralRange04(queryContext));
            handlers.add(new DateLiteralRange05(queryContext));
            handlers.add(new DateLiteralRange06(queryContext));
            handlers.add(new DateLiteralRange07(queryContext));
            handlers.add(new DateLiteralRange08(queryContext));
            handlers.add(new DateLiteralRange09(queryContext));
            handlers.add(new DateLiteralRange10(queryContext));
            handlers.add(new DateLiteralRange11(queryContext));
            handlers.add(new DateLiteralRange12(queryContext));
            handlers.add(new DateLiteralRange13(queryContext));
            handlers.add(new DateLiteralRange14(queryContext));
            handlers.add(new DateLiteralRange15(queryContext));
            handlers.add(new Last90DaysRange(queryContext));
            handlers.add(new DateLiteralRange17(queryContext));
            handlers.add(new LastNDaysRange(queryContext));
            handlers.add(new DateLiteralRange19(queryContext));
            handlers.add(new DateLiteralRange20(queryContext));
            handlers.add(new DateLiteralRange21(queryContext));
            handlers.add(new DateLiteralRange22(queryContext));
            handlers.add(new DateLiteralRange23(queryContext));
            handlers.add(new DateLiteralRange24(queryContext));
            handlers.add(new DateLiteralRange25(queryContext));
            handlers.add(new LastNYearsRange(queryContext));
            handlers.add(new DateLiteralRange27(queryContext));
            LiteralHandlers.handlers = handlers;
        }
    }

    protected static AbstractRangeFunction findHandler(FunctionDef functionDef, QueryContext queryContext) throws Exception {
        String name = null;
        AbstractRangeFunction handler = null;
        CloneableList arguments = null;

        // Null or nameless definitions are not literals.
        if(functionDef == null || functionDef.getName() == null) {
            return null;
        }

        name = functionDef.getName();
        if(!ErrorContext.startsWith(name, "L_")) {
            return null;
        }

        // E.g. "L_X" becomes "X", which is compared with each prototype's name.
        name = name.substring(2, name.length());
        initHandlers(queryContext);

        // Still null when the setting is not "All", so no literal is recognised.
        if(handlers == null) {
            return null;
        }

        // Linear scan; the first prototype with an equal name wins.
        for(int i = 0; i < handlers.size(); i++) {
            handler = handlers.get(i);

            if(ErrorContext.areEqual(name, handler.getName())) {
                arguments = functionDef.getArguments();
                // Each lookup gets a literal of its own on the caller's query context.
                handler = handler.getClass().getDeclaredConstructor(QueryContext.class).newInstance(queryContext);

                // An argument must be the only one, of type 4, and positive; otherwise the call
                // throws.
                if(arguments.size() > 0) {
                    // The first argument is cast to ChildNode to read its value.
                    LiteralValue param = ((ChildNode) arguments.get(0)).getValue();

                    if(arguments.size() == 1 && param.getType() == 4 && param.toInt(0) > 0) {
                        handler.setAmount(param.toInt(1));
                    } else {
                        // The message names the call with its "L_" prefix kept.
                        throw new Exception(Localizer.translate("Invalid parameter in literal '{0}'").replace("{0}", functionDef.getName()));
                    }
                }

                // With no arguments, the new instance is returned without setAmount being called.
                return handler;
            }
        }
        // A name that matches no prototype yields null.
        return null;
    }
}
