/*
 * Handles a script element of a configuration tree: the constructor reads its attributes, addChild
 * sorts nested elements into error handlers, an info section, child scripts, a cache section,
 * conditions, a finally block and per-language text, and execute runs it against a RequestContext.
 * Running checks access conditions, filters by HTTP method, prepares input items, then either runs
 * child element handlers in order or, when a language is set, assembles source text and calls a
 * named function through the context. A script with no info section whose only child is a script
 * passes execution and lookups down to that child. In info mode it writes the DataInfo description
 * instead of running.
 */
package TelveTra;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ScriptOperation
    implements Executable, ElementContainer
{
  private static int levelThree = 3;
  private static int levelOne = 1;
  private static int levelZero = 0;
  private static int levelFive = 5;
  private static int levelFour = 4;
  private static int levelTwo = 2;
  /**
   * Element names this handler answers to; nameOf picks the one matching a given element.
   */
  static final MatchNames scriptNames = new MatchNames("script", "rsb:script", "api:script", "arc:script");
  private String elementName = null;
  private CacheSection cacheSection = null;
  private Vector errorHandlers = new Vector();
  /**
   * Text gathered per language key from TextItem children, later prepended to the generated
   * source.
   */
  private Hashtable textValues = new Hashtable();
  /**
   * Cleared when executeElement has to generate a DataInfo, so scripts without an info section
   * skip input reading and default parameters.
   */
  private boolean needsExecution = true;
  /**
   * "*" means no operation filter; any other value makes executeElement skip a nested script (one
   * not directly under a connector) unless it equals the source path.
   */
  public String operation = "*";
  private String languageSource = null;
  public Vector children = new Vector();
  public String language = null;
  private Element node;
  private Vector conditions = new Vector();
  private String httpMethod = null;
  private DataInfo info = null;
  private FinallyBlock finallyBlock = null;
  private String sourcePath = null;
  private String targetName = null;

  public ScriptOperation()
  {
    this.elementName = scriptNames.nameFor("");
  }

  /**
   * Initializes the parent first so its handler exists, and rejects placement under any parent
   * whose handler is not a ScriptOperation. Attributes must be method (any case), a lang or python
   * prefix, js, or operation (any case); anything else throws ConfigException.
   */
  public ScriptOperation(Element element)
      throws ConfigException
  {
    this.node = element;
    this.elementName = scriptNames.nameOf(element);
    this.sourcePath = this.node.file.path;
    int attributeCount = 0;
    if (this.node.getParent() != null)
    {
      ElementUtils.initialize(this.node.getParent());
      if (!(this.node.getParent().handler instanceof ScriptOperation))
        throw new ConfigException(getElementName(), getElementName() + " can not be used here.", this.node);
    }
    Enumeration attributes = this.node.attributes.elements();
    while (attributes.hasMoreElements())
    {
      Attribute attribute = (Attribute)attributes.nextElement();

      String name = attribute.getName();
      String value = attribute.getValue();
      if (name.equalsIgnoreCase("method"))
      {
        // Kept lowercased as a comma-separated list and matched later against the request's
        // method.
        this.httpMethod = value.toLowerCase();
      }
      else if (name.startsWith("lang"))
      {
        this.language = value;
      }
      else if (name.equals("js"))
      {
        this.languageSource = value;
        this.language = "js";
      }
      else if (name.startsWith("python"))
      {
        this.languageSource = value;
        // The attribute name itself becomes the language and its value the inline source.
        this.language = name;
      }
      else if (name.equalsIgnoreCase("operation"))
      {
        this.operation = value;
      }
      else
        throw new ConfigException(getElementName(), "Unknown attribute \"" + name + "\".", this.node);
      attributeCount++;
    }
    ScriptOperation child;
    // hand the cache section down to the child scripts
    if (this.cacheSection != null)
    {
      int j;
      for (j = 0; j < this.children.size(); j++)
      {
        child = (ScriptOperation)this.children.elementAt(j);
        if (child.cacheSection == null)
          child.cacheSection = this.cacheSection;
      }
      if (j > 0)
        this.cacheSection = null;
    }
  }

  /**
   * Only conditions of type 0 are stored; the return value tells addChild whether to detach the
   * element from the tree.
   */
  public boolean addCondition(Condition condition)
  {
    if (condition.type == 0)
    {
      this.conditions.addElement(condition);
      return true;
    }
    return false;
  }

  @Override
  public void execute (RequestContext requestContext)
          throws ProcessingException
  {
    // A forwarding wrapper adds no location, enter/leave or failure reporting of its own; only the
    // target script does.
    ScriptOperation delegate = getParentOperation();
    if (delegate != null) {
      delegate.execute(requestContext);
    } else {
      requestContext.setLocation(this.node.location);
      requestContext.enter(this);
      // leave runs even on failure, and fail is reported before the exception propagates.
      try {
        executeElement(this, requestContext);
      } catch (ProcessingException exception) {
        requestContext.fail(this, exception);
        throw exception;
      } finally {
        requestContext.leave(this);
      }
    }
  }

  public static void executeElement(ScriptOperation script, RequestContext context)
      throws ProcessingException
  {
    // Scripts without an info section get a generated DataInfo named after the normalized source
    // path.
    if (script.info == null) {
      script.info = new DataInfo(script.getElementName(), StringUtils.normalize(script.sourcePath));
      script.info.generated = true;
      script.needsExecution = false;
    }

    if ((script.info.name == null) || (script.info.name.equals("")))
    {
      script.info.name = StringUtils.normalize(script.sourcePath);
    }

    // The info is registered under the normalized path only if that key is still empty for this
    // request, so the first script with that path keeps it.
    if (context.request.infos.get(StringUtils.normalize(script.sourcePath)) == null)
    {
      context.request.infos.put(StringUtils.normalize(script.sourcePath), script.info);
    }

    // Access starts allowed only when there are no conditions; otherwise one passing condition is
    // enough. The denial message is the last non-empty message among conditions checked before a
    // pass, e.g. A fails with "x", B fails with "y" gives "y".
    int allowed = 1;

    int unrestricted = 1;
    if (script.conditions.size() > 0)
      allowed = 0;
    Enumeration conditionEnum = script.conditions.elements();
    String message = "";
    String detail = "";
    Condition condition;
    while (conditionEnum.hasMoreElements())
    {
      condition = (Condition)conditionEnum.nextElement();
      if (condition.evaluate(context))
      {
        allowed = 1;

        break;
      }

      if (!StringUtils.isEmpty(condition.getMessage()))
        message = condition.getMessage();
      if (StringUtils.isEmpty(condition.getDetail()))
        continue;
      condition.getDetail();
    }

    // unrestricted drops to 0 as soon as any condition lacks publicAccess, whether or not access
    // was granted.
    conditionEnum = script.conditions.elements();
    while (conditionEnum.hasMoreElements()) {
      condition = (Condition)conditionEnum.nextElement();
      if (!condition.publicAccess)
      {
        unrestricted = 0;

        break;
      }
    }
    UserContext user = ContextHolder2.current();
    // Denied: an authenticated user gets 403 and a ConfigException; otherwise, with a response
    // present, the status becomes 401 unless it is already another error status, the response is
    // sent and AuthenticationException is thrown; with no user context or no response only
    // ConfigException is thrown.
    if (allowed == 0)
    {
      if ((user != null) && (user.getResponse() != null))
      {
        if ((user.getUser() != null) && (user.isAuthenticated()))
        {
          user.getResponse().setStatus(403, "Forbidden.");
          throw new ConfigException(MatchNames.qualify(script.getElementName(), "restrict"), "User [" + (StringUtils.isEmpty(user.getUser()) ? "No User" : user.getUser()) + "] is not allowed to access to this resource. " + message, script.node);
        }

        if ((user.getResponse().getStatus() < 400) || (user.getResponse().getStatus() == 401))
        {
          user.getResponse().setStatus(401, "Access denied. " + message);
        }

        user.getResponse().send();
        throw new AuthenticationException(new ConfigException(MatchNames.qualify(script.getElementName(), "restrict"), "Authentication is required for access to this resource. " + message, script.node));
      }

      throw new ConfigException(MatchNames.qualify(script.getElementName(), "restrict"), "This user is not allowed access to the requested resource." + message, script.node);
    }

    if (unrestricted == 0)
    {
      String reason = "";
      if ((user != null) && (user.getResource() != null))
      {
        // The source path is lowercased before normalizing and the resource path after, then the
        // two are compared.
        String resourcePath = StringUtils.normalize(user.getResource().getPath());

        resourcePath = resourcePath.toLowerCase();
        if (StringUtils.normalize(script.sourcePath.toLowerCase()).equals(resourcePath))
        {
          user.getResponse().setStatus(401, "Access denied");
          user.getResponse().send();

        }
      }

    }

    // The filter applies only when both the script and the current item name a method; if none of
    // the comma-separated entries matches, the script returns without running or calling the
    // finally block.
    String requestMethod = context.getCurrentItem().get("data:httpmethod");
    if ((script.httpMethod != null) && (requestMethod != null))
    {
      String[] methods = Base64Codec.split(script.httpMethod, ",", true, false);
      int matched = 0;
      for (int m = 0; m < methods.length; m++)
      {
        if (StringUtils2.matches(methods[m], requestMethod))
        {
          matched = 1;
        }
      }
      if (matched == 0)
      {
        return;
      }
    }
    // Fills the method list only while it is blank, joining non-empty child methods with ", ",
    // e.g. children with get and post give "get, post".
    if (StringUtils2.isBlank(script.info.getMethods()))
    {
      String methodList = "";
      for (int n = 0; n < script.children.size(); n++)
      {
        ScriptOperation child = (ScriptOperation)script.children.elementAt(n);
        if ((child.httpMethod == null) || (child.httpMethod.equals("")))
          continue;
        if (!methodList.equals(""))
          methodList = methodList + ", ";
        methodList = methodList + child.httpMethod;
      }

      script.info.setMethods(methodList);
    }

    if ((script.node != null) && (script.node.getParent() != null) && (!script.node.getParent().getName().equals(MatchNames.qualify(script.getElementName(), "connector"))) && (!script.operation.equals("*")) && (!script.sourcePath.equals(script.operation)))
    {
      return;
    }

    // Any mode other than "info", including null, runs the script.
    if ((context.request.mode == null) || (!context.request.mode.equals("info")))
    {
      try
      {
        // On a cache hit the return skips cacheSection.end, but the finally block below still
        // runs.
        if (script.cacheSection != null)
        {
          script.cacheSection.begin(context);

          if (script.cacheSection.isCached())
          {
            return;
          }

        }

        if (script.needsExecution)
        {
          ParameterMap inputRow = null;

          // Sources ending in .rsd or .rsc read inputs through readResourceInputs; any other path
          // uses readInputs.
          if ((script.sourcePath != null) && ((script.sourcePath.endsWith(".rsd")) || (script.sourcePath.endsWith(".rsc"))))
          {
            inputRow = script.info.readResourceInputs(context.getInput(), context);
          }
          else
          {
            inputRow = script.info.readInputs(context.getInput(), context);
          }

          // The parsed inputs are merged into the _input item, which is first unnamed and cleared
          // when the resetInput option is set; defaults go into the current item through
          // putDefault.
          ParameterMap targetRow = context.getNamedItem("_input");

          ParameterMap currentRow = context.getCurrentItem();

          // Every parameter default is applied, and none when the list is empty.
          for (int p = 0; (p >= 0) && (p < script.info.paramNames.size()); p++)
          {
            currentRow.putDefault((String)script.info.paramNames.elementAt(p), (String)script.info.paramValues.elementAt(p));
          }

          if (context.getOptions().resetInput)
          {
            targetRow.setName((String)null);

            targetRow.clear();
          }

          targetRow.putAll(inputRow);
        }

        // Without a language, child handlers run in order; a BreakException ends them quietly, and
        // other failures go to the error handlers and are rethrown when none reports handled,
        // non-processing ones wrapped under the "system" code.
        if (script.language == null)
        {
          try
          {
            script.executeChildren(context);
          }
          catch (BreakException breakException)
          {
          }
          catch (ProcessingException processingException)
          {
            if (!script.runErrorHandlers(processingException, context)) {
              throw processingException;
            }
          }
          catch (Exception exception)
          {
            ProcessingException wrapped = new ProcessingException("system", ExceptionUtil.getMessage(exception));

            if (!script.runErrorHandlers(wrapped, context)) {
              throw wrapped;
            }
          }

        }
        else
        {
          if (script.node == null)
          {
            throw new ProcessingException(script.getElementName(), "Compiled script doesn't support language attribute.");
          }

          // When the language has no character 46, "Execute" is appended to form the function
          // name, so lang="js" calls jsExecute; otherwise the language string is the function
          // name.
          String functionName = script.language;
          if (script.language.indexOf(46) == -1)
          {
            functionName = script.language + "Execute";
          }

          // Source is built from the per-language text of all enclosing scripts and then this one,
          // followed by the attribute source if given, or else the source of each CodeBlock child,
          // which is marked compiled.
          StringBuffer source = new StringBuffer();
          script.appendCompiledText(source, script.language);

          Vector childNodes = script.node.getChildren();

          if ((script.languageSource != null) && (!script.languageSource.equals("")))
          {
            source.append(script.languageSource);
          }
          else
          {
            Enumeration childEnum = childNodes.elements();
            while (childEnum.hasMoreElements())
            {
              Element child = (Element)childEnum.nextElement();
              if ((child.handler instanceof CodeBlock))
              {
                CodeBlock block = (CodeBlock)child.handler;
                block.compiled = true;
                source.append(CodeBlock.getSource(block, null));
              }
            }
          }
          // The called function receives the source under the element name, the request file name,
          // the default prefix and every entry of the current item.
          ParameterMap params = new ParameterMap();
          params.put(script.getElementName(), source.toString());
          params.put("_rsbfile", context.request.fileName);
          if (script.info != null)
            params.put(MatchNames.qualify(script.getElementName(), "defaultprefix"), script.info.getDefaultPrefix());
          params.putAll(context.getCurrentItem());
          context.call(functionName, null, null, null, params);
        }

        if (script.cacheSection != null)
          script.cacheSection.end(context, (Exception)null);
      }
      catch (Exception exception) {
        // cacheSection.end receives the failure; non-processing exceptions are wrapped with this
        // element's name, and the finally block runs after either outcome.
        if (script.cacheSection != null) {
          script.cacheSection.end(context, exception);
        }

        if ((exception instanceof ProcessingException))
        {
          throw ((ProcessingException)exception);
        }
        throw new ProcessingException(script.getElementName(), exception.getMessage(), exception);
      }
      finally
      {
        script.executeFinally(context);
      }
    }
    else
    {
      // Info mode writes the description rather than running, and the mode is then cleared so
      // later scripts in the same request run normally.
      if (script.info != null)
      {
        script.info.writeInfo(context);
      }
      else
      {
        String format = context.request.format;
        if ((format != null) && ((format.equals("iqy")) || (format.equals("wsdl"))))
        {
          new DataInfo(script.getElementName(), "rsbscript").writeInfo(context);
        }
        else
        {
          throw new ConfigException(script.getElementName(), "Info is not available for the called operation.", script.node);
        }
      }

      context.request.mode = null;
    }
  }

  /**
   * Runs each remaining child element's handler in tree order; elements that addChild detached
   * (error handlers, info, cache, finally, accepted conditions) are not visited, and null handlers
   * are skipped.
   */
  protected void executeChildren(RequestContext context)
      throws ProcessingException
  {
    if (this.node == null)
      return;
    Enumeration childEnum = this.node.getChildren().elements();
    while (childEnum.hasMoreElements())
    {
      Executable executable = (Executable)((Element)childEnum.nextElement()).handler;
      if (executable != null)
        executable.execute(context);
    }
  }

  protected void executeFinally(RequestContext context)
      throws ProcessingException
  {
    if (this.finallyBlock != null)
      this.finallyBlock.execute(context);
  }

  /**
   * Offers the error to handlers in order and stops at the first that reports handled; returns
   * false when there are no handlers or none handled it.
   */
  protected boolean runErrorHandlers(ProcessingException error, RequestContext context)
      throws ProcessingException
  {
    boolean handled = false;
    for (int j = 0; j < this.errorHandlers.size(); j++)
    {
      ErrorHandler errorHandler = (ErrorHandler)this.errorHandlers.elementAt(j);
      errorHandler.setError(error);
      errorHandler.handle(context);
      handled = errorHandler.isHandled();
      if (handled)
        break;
    }
    return handled;
  }

  /**
   * Recurses to the outermost enclosing script first, so outer text comes before inner text in the
   * buffer.
   */
  private void appendCompiledText(StringBuffer buffer, String language)
  {
    if (this.node.getParent() != null)
    {
      Element parent = this.node.getParent();
      if ((parent.handler != null) && ((parent.handler instanceof ScriptOperation)))
      {
        ((ScriptOperation)parent.handler).appendCompiledText(buffer, language);
      }
    }
    if (this.textValues.get(language) != null)
      buffer.append((String)this.textValues.get(language));
  }

  /**
   * Same single-script-child delegation as execute: a wrapper without its own cache section
   * reports its child's.
   */
  public CacheSection getCacheSection()
  {
    if (this.node == null)
      return null;
    Vector childNodes = this.node.getChildren();
    if ((this.cacheSection == null) && (childNodes.size() == 1) && ((((Element)childNodes.elementAt(0)).handler instanceof ScriptOperation)))
      return ((ScriptOperation)((Element)childNodes.elementAt(0)).handler).getCacheSection();
    return this.cacheSection;
  }

  /**
   * Delegates like getCacheSection when there is no info; otherwise it registers each child's
   * method with addMethod and rewrites the method list on every call. Without a node it returns
   * the stored info unchanged.
   */
  public DataInfo getInfo()
  {
    if (this.node != null)
    {
      Vector childNodes = this.node.getChildren();
      if ((this.info == null) && (childNodes.size() == 1) && ((((Element)childNodes.elementAt(0)).handler instanceof ScriptOperation)))
        return ((ScriptOperation)((Element)childNodes.elementAt(0)).handler).getInfo();
      if (this.info == null)
        return this.info;
      String methodList = "";
      for (int i = 0; i < this.children.size(); i++)
      {
        ScriptOperation child = (ScriptOperation)this.children.elementAt(i);
        if ((child.httpMethod == null) || (child.httpMethod.equals("")))
          continue;
        if (!methodList.equals(""))
          methodList = methodList + ", ";
        methodList = methodList + child.httpMethod;
        this.info.addMethod(child.httpMethod, child.node);
      }
      this.info.setMethods(methodList);
    }
    return this.info;
  }

  public String getSourcePath()
  {
    return this.sourcePath;
  }

  @Override
  public void addChild(Element element)
      throws ConfigException
  {
    // Error handlers, info, cache, finally and accepted conditions are detached from the tree so
    // executeChildren does not run them; child scripts and text items stay in place. Repeating
    // info, cache or finally throws ConfigException.
    if ((element.handler instanceof ErrorHandler))
    {
      this.node.removeChild(element);
      this.errorHandlers.addElement(element.handler);
    }
    else if ((element.handler instanceof InfoSection))
    {
      if (this.info != null)
        throw new ConfigException(getElementName(), MatchNames.qualify(getElementName(), "info") + " can not be repeated within a " + getElementName() + " section.", this.node);
      this.info = ((InfoSection)element.handler).getInfo();
      // Roles or users declared in the info are wrapped in a Condition and offered to
      // addCondition.
      if ((this.info != null) && ((!StringUtils.isEmpty(this.info.roles)) || (!StringUtils.isEmpty(this.info.users))))
      {
        addCondition(new Condition(this.info.roles, this.info.users, getSourceLocation()));
      }
      this.node.removeChild(element);
    }
    else if ((element.handler instanceof ScriptOperation))
    {
      ScriptOperation child = (ScriptOperation)element.handler;

      this.children.addElement(child);
    }
    else if ((element.handler instanceof CacheSection))
    {
      if (this.cacheSection != null)
        throw new ConfigException(getElementName(), MatchNames.qualify(getElementName(), "cache") + " can not be repeated within a " + getElementName() + " section.", this.node);
      this.cacheSection = ((CacheSection)element.handler);
      this.node.removeChild(element);
    }
    else if ((element.handler instanceof Condition))
    {
      if (addCondition((Condition)element.handler))
      {
        this.node.removeChild(element);
      }

    }
    else if ((element.handler instanceof FinallyBlock))
    {
      if (this.finallyBlock != null)
        throw new ConfigException(getElementName(), MatchNames.qualify(getElementName(), "finally") + " can not be repeated within a " + getElementName() + " section.", this.node);
      this.finallyBlock = ((FinallyBlock)element.handler);
      this.node.removeChild(element);
    }
    else if ((element.handler instanceof TextItem))
    {
      TextItem textItem = (TextItem)element.handler;
      String key = textItem.getLanguage();
      if (key != null)
      {
        String text = textItem.getText();
        if (text != null)
        {
          // Text for the same language is concatenated in the order the items arrive.
          if (this.textValues.containsKey(key))
          {
            this.textValues.put(key, (String)this.textValues.get(key) + text);
          }
          else
            this.textValues.put(key, text);
        }
      }
    }
  }

  /**
   * Returns the lone child script when this script has no info and exactly one child element whose
   * handler is a script; otherwise null, meaning execute runs this script itself.
   */
  private ScriptOperation getParentOperation()
  {
    Vector childNodes = this.node.getChildren();
    if ((this.info == null) && (childNodes.size() == 1) && ((((Element)childNodes.elementAt(0)).handler instanceof ScriptOperation)))
      return (ScriptOperation)((Element)childNodes.elementAt(0)).handler;
    return null;
  }

  public String getElementName()
  {
    return this.elementName;
  }

  public void setTargetName(String targetName)
  {
    this.targetName = targetName;
  }

  public String getSourceLocation()
  {
    return this.sourcePath;
  }

  /**
   * Passes the new path on to the cache section and every stored condition so their source paths
   * match the script's.
   */
  public void setSourcePath(String sourcePath)
  {
    this.sourcePath = sourcePath;
    if (this.cacheSection != null)
      this.cacheSection.setSourcePath(sourcePath);
    if (this.conditions != null)
      for (int i = 0; i < this.conditions.size(); i++)
        ((Condition)this.conditions.get(i)).setSourcePath(sourcePath);
  }
}
