/*
 * Implements a render tag that loads a template, either inline or from a named source, and runs it
 * in a child RequestContext. The constructor reads the tag's attributes into expressions, and
 * addTag attaches catch and finally children. On execution, doRender loads the template and
 * chooses where the output goes: a file, a memory buffer, or the parent's output. It then builds
 * the _input item and shares output items with the template. Around the render, the template's
 * scope is pushed on the shared call stack and popped again. Errors go to the catch handlers in
 * the order they were added, the finally block then runs, and any error left unhandled is rethrown
 * after it.
 */
package TelveTra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class TemplateRenderer implements Executable, TagContainer, Closeable
{
    /**
     * The four tag names accepted for this element; resolveName picks the one a tag used, which
     * getName then returns.
     */
    static final MatchNames renderTag = new MatchNames("render", "rsb:render", "api:render", "arc:render");
    private String templateName = null;
    private Element tag;
    private Expression2 templateExpr = null;
    private Expression2 templateDataExpr = null;
    private Expression2 inputExpr;
    private Expression2 outputExpr;
    private Expression2 toExpr;
    private Expression2 saveAsExpr = null;
    FinallyBlock finallyBlock = null;
    private Vector catchBlocks = new Vector();
    private String errorMessage = null;
    /**
     * Holds an error across the finally block so it can be thrown once that block has run; cleared
     * before it is thrown.
     */
    private ProcessingException pendingError = null;
    /**
     * Always added to the _input item of each render, before any items named by the input
     * attribute.
     */
    private ParameterMap inputItem = new ParameterMap("rsb:render input item");
    private String onError = null;
    private String baseDir = null;
    private boolean runLocal = true;

    public TemplateRenderer(Element tag) throws ElementException
    {
        this.tag = tag;
        // The error messages built below use this resolved name.
        templateName = renderTag.resolveName(tag);
        baseDir = this.tag.file.baseDirectory;
        catchBlocks = new Vector();
        for (Enumeration<?> e = tag.attributes.elements(); e.hasMoreElements();)
        {
            Attribute p = (Attribute)e.nextElement();
            String name = p.getName();
            String value = p.getValue();
            // templatedata is tested before the catch-all for names that start with "template", so
            // it is not read as a template source. A runlocal name is matched case-sensitively,
            // and any value other than "true" or "1" turns it off.
            if (name.equalsIgnoreCase("templatedata"))
                templateDataExpr = new Expression2(value, this.tag);
            else if (name.equalsIgnoreCase("in") || name.equalsIgnoreCase("input"))
                inputExpr = new Expression2(value, this.tag);
            else if (name.equalsIgnoreCase("out") || name.equalsIgnoreCase("output"))
                outputExpr = new Expression2(value, this.tag);
            else if (name.equalsIgnoreCase("to"))
                toExpr = new Expression2(value, this.tag);
            else if (name.equalsIgnoreCase("saveas"))
                saveAsExpr = new Expression2(value, this.tag);
            else if (name.startsWith("runlocal"))
                runLocal = value.toLowerCase().equals("true") || value.toLowerCase().equals("1");
            else if (name.equalsIgnoreCase("onerror"))
                onError = value;
            else if (name.toLowerCase().startsWith("template"))
                templateExpr = new Expression2(value, this.tag);
            else
                throw new ElementException(getName(), "Unknown keyword parameter " + name + ".", this.tag);
        }
        //
        // Check if template or templatedata is missing.
        //
        if (templateExpr == null && templateDataExpr == null)
            throw new ElementException(getName(), "The parameter template must be specified.", this.tag);
        if (errorMessage != null)
            throw new ElementException(getName(), errorMessage, this.tag);
    }

    @Override
    public void execute(RequestContext context) throws ProcessingException
    {
        // The enter and leave calls are paired by the finally block, so leave also runs when
        // rendering fails.
        context.setLocation(tag.location);
        context.enter((Executable)this);
        try
        {
            doRender(this, context);
        }
        catch (ProcessingException e)
        {
            // The error is reported against this element, then rethrown unchanged.
            context.reportError(this, e);
            throw e;
        }
        finally
        {
            context.leave((Executable)this);
        }
    }

    public static void doRender(TemplateRenderer thiz, RequestContext context) throws ProcessingException
    {
        RequestContext context2 = context;
        OutputStream os = null;
        try
        {
            // The template is loaded before the depth check, so a failed load is reported even
            // when the stack is already deep.
            Template template = thiz.loadTemplate(context);
            // Renders nested more than 200 levels deep are rejected as circular.
            if (context.frame.callStack.size() > 200)
                throw new ElementException(thiz.getName(), "Unable to render template because scripts circular references.", thiz.tag);
            if (thiz.saveAsExpr != null)
            {
                // The saveas path is evaluated in the caller's context and resolved against the
                // tag file's directory.
                String fileName = StringUtils.resolvePath(context, thiz.baseDir, thiz.saveAsExpr.evaluate(context));
                try
                {
                    os = new FileOutputStream(fileName);
                }
                catch (FileNotFoundException err)
                {
                    throw new ElementException(thiz.getName(), "Unable to render template because: " + err.getMessage() + ".", thiz.tag);
                }
                // After reassignment, context is the child and context2 the caller; expressions
                // for input, output and to are evaluated in context2.
                context = context.createChild(thiz, null, os);
            }
            else if (thiz.toExpr != null || (thiz.onError != null && StringUtils2.equalsIgnoreCase(thiz.onError, "clear")))
            {
                // Buffer the output when it goes to an item or may be cleared on error.
                //
                os = new ByteArrayOutputStream();
                context = context.createChild(thiz, null, os);
            }
            else
            {
                // Unbuffered output is written straight to the caller's stream.
                context = context.createChild(thiz, null, context2.getOutput());
            }
            // The child shares the caller's frame and owner, so the call stack pushed below is the
            // same object the depth check read.
            context.frame = context2.frame;
            context.owner = context2.owner;
            // Only parameter variables with a non-null value in the caller are copied into the
            // child.
            for (int i = 0; i < context.frame.paramNames.size(); i++)
            {
                String key = (String)context2.frame.paramNames.get(i);
                if (context2.variables.get(key) != null)
                    context.variables.put(key, context2.variables.get(key));
            }
            //
            // Write the input to _input
            //
            ParameterMap inputItem = context.getOrCreateItem("_input");
            inputItem.addItem(thiz.inputItem);
            if (thiz.inputExpr != null)
            {
                // The input attribute may name several items; each must exist in the caller, or
                // the render fails.
                Vector inputName = StringUtils.splitList(StringUtils2.normalize(thiz.inputExpr.evaluate(context2)), null);
                for (int i = 0; i < inputName.size(); i++)
                {
                    ParameterMap itop = context2.findItem((String)inputName.elementAt(i));
                    if (itop == null)
                        throw new ElementException(thiz.getName(), "Item " + (String)inputName.elementAt(i) + " used as an input item does not exist.", thiz.tag);
                    inputItem.addItem(itop);
                }
            }
            if (thiz.outputExpr != null)
            {
                Vector outputName = StringUtils.splitList(StringUtils2.normalize(thiz.outputExpr.evaluate(context2)), null);
                for (int i = 0; i < outputName.size(); i++)
                {
                    String name = (String)outputName.elementAt(i);
                    // Each output item is bound in the child under its own key, so the template
                    // writes into the caller's item.
                    ParameterMap otop = context2.getItem(name);
                    context.variables.put(otop.key, otop);
                }
            }
            context2.frame.callStack.push(template.scope());
            try
            {
                template.render(context);
                // Output is buffered only for the to attribute or onerror="clear". It reaches its
                // target only after render returns normally, so output from a failed render is
                // dropped. Nothing is written when the buffer is empty.
                if (os instanceof ByteArrayOutputStream)
                {
                    byte[] ret = ((ByteArrayOutputStream)os).toByteArray();
                    try
                    {
                        if (ret != null && ret.length > 0)
                        {
                            // The onerror="clear" case without a to attribute passes the buffered
                            // output to the caller.
                            if (thiz.toExpr == null)
                                context2.getOutput().write(ret);
                            else
                            {
                                String itemName = thiz.toExpr.evaluate(context2);
                                ParameterMap item;
                                // For to="res.data", r is 3: item res gets attribute data. With no
                                // dot, or a dot in the first position, a new item gets an
                                // attribute named by the whole string.
                                int r = itemName.indexOf('.');
                                if (r > 0)
                                {
                                    item = context2.getItem(itemName.substring(0, r));
                                    itemName = itemName.substring(r + 1);
                                }
                                else
                                    item = context2.newItem();
                                // The rendered bytes are stored Base64-encoded.
                                item.setAttribute(itemName, Base64Codec.encode(ret));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        throw new ElementException(thiz.getName(), ExceptionUtil.message(e), thiz.tag);
                    }
                }
            }
            catch (BreakException err)
            {
                // A break ends the template; the finally section still runs.
            }
            catch (ProcessingException err)
            {
                // If a catch handler throws, its exception replaces the original; if none handles
                // the error, the original is kept for rethrow.
                boolean handled = false;
                try
                {
                    handled = thiz.handleError(err, context2);
                }
                catch (ProcessingException e)
                {
                    thiz.pendingError = e;
                    handled = true;
                }
                if (!handled)
                    thiz.pendingError = err;
            }
            finally
            {
                // Popped before the finally block runs, so that block sees the caller's stack
                // depth.
                context2.frame.callStack.pop();
                try
                {
                    thiz.runFinally(context2);
                }
                finally
                {
                    // Runs even when the finally block itself throws; the pending error then
                    // replaces that exception.
                    if (thiz.pendingError != null)
                    {
                        ProcessingException pending = thiz.pendingError;
                        thiz.pendingError = null;
                        throw pending;
                    }
                }
            }
        }
        finally
        {
            // The file or buffer stream is closed on every path, and errors on close are ignored.
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException ignore)
                {
                }
            }
        }
    }

    protected void runFinally(RequestContext context) throws ProcessingException
    {
        if (this.finallyBlock != null)
            this.finallyBlock.run(context);
    }

    protected boolean handleError(ProcessingException pe, RequestContext context) throws ProcessingException
    {
        // Handlers are tried in the order they were added; the first that reports the error
        // handled stops the search. The result is false when there are none.
        for (int i = 0; i < catchBlocks.size(); i++)
        {
            ErrorHandler handler = (ErrorHandler)catchBlocks.elementAt(i);
            handler.setError(pe);
            handler.handle(context);
            if (handler.isHandled())
                return true;
        }
        return false;
    }
    
    private Template loadTemplate(RequestContext context) throws ProcessingException
    {
        Template template = null;
        // Inline template text takes precedence; it is built as a FileTemplate rooted at the tag's
        // directory.
        if (templateDataExpr != null)
        {
            String templateData = templateDataExpr.evaluate(context);
            template = new FileTemplate(null);
            ((FileTemplate)template).initialize(this.baseDir, null, templateData, null, null);
        }
        else
        {
            String baseDir = this.baseDir;
            String value = templateExpr.evaluate(context);
            boolean ret = false;
            if (value.startsWith("template://"))
            {
                ret = true;
                value = value.substring("template://".length());
            }
            if (value.startsWith("compiled://"))
                value = value.substring("compiled://".length());
            value = StringUtils.resolveTemplateName(value, inputItem);
            if (!ret && value != null)
            {
                if (value.endsWith(".xlsx") || value.endsWith(".xltx"))
                    ret = true;
            }
            // Keeps the name from before path resolution for the missing-file message.
            String templateName = value;
            // A name with '~' is expanded through context variables instead of being resolved
            // against the base directory.
            if (value.indexOf('~') != -1)
                value = StringUtils.expandVariables(context, value);
            else if (baseDir != null)
                value = StringUtils.resolvePath(context, baseDir, value);
            // With runlocal off, the template's own directory becomes the base for its lookups.
            if (!runLocal)
                baseDir = StringUtils.parentPath(value);
            if (ret)
            {
                // Opened as a stream through the context when possible; otherwise the template
                // loads by path from the base directory.
                InputStream in = (context == null ? null : context.openStream(value));
                if (in != null)
                {
                    template = new UnsupportedTemplate(value, new File(value).getParent());
                    ((UnsupportedTemplate)template).loadFrom(in);
                }
                else
                {
                    template = new UnsupportedTemplate(value, baseDir);
                    ((UnsupportedTemplate)template).load();
                }
            }
            else
            {
                // Lookup order: a compiled form first only when feature 1 is on, then a registered
                // template, then a compiled form, and last a file on disk.
                if (FeatureFlags.isEnabled(1))
                    template = StringUtils.findCompiled(context, value, baseDir);
                if (template == null)
                    template = StringUtils.findTemplate(context, value, baseDir, value);
                if (template == null)
                    template = StringUtils.findCompiled(context, value, baseDir);
                if (template == null)
                {
                    template = new FileTemplate(value, baseDir);
                    if (!((FileTemplate)template).exists())
                        throw new ProcessingException("rsb:parse", "The file '" + templateName + "' does not exist.");
                    ((FileTemplate)template).load();
                }
            }
        }
        return template;
    }

    @Override
    public void addTag(Element tag) throws ElementException
    {
        // Only catch and finally children are accepted; anything else records a message and raises
        // it at once.
        if (tag.handler instanceof ErrorHandler)
        {
            // Catch children are kept in document order, which sets the order in which handleError
            // tries them.
            this.tag.addChild(tag);
            catchBlocks.addElement(tag.handler);
        }
        else if (tag.handler instanceof FinallyBlock)
        {
            // A second finally child is rejected.
            if (finallyBlock != null)
                throw new ElementException(MatchNames.qualify(getName(), "script"), MatchNames.qualify(getName(), "finally") + " can not be repeated within a "
                        + MatchNames.qualify(getName(), "script") + " section.", this.tag);
            finallyBlock = (FinallyBlock)tag.handler;
            this.tag.addChild(tag);
        }
        else
        {
            errorMessage = "Only " + MatchNames.qualify(getName(), "catch") + " or " + MatchNames.qualify(getName(), "finally") + " may be used within " + getName() + ".";
            throw new ElementException(getName(), errorMessage, this.tag);
        }
    }

    @Override
    public void onItem(RequestContext context, ParameterMap item) throws ProcessingException
    {
    }

    public String getName()
    {
        return this.templateName;
    }
}
