/*
 * Resolves names to classes through the request context's ClassRegistry and creates instances of
 * them by reflection. The typed loaders pass a category number to loadObject (1 for operations, 2
 * for formatters, 3 for item formatters, 4 for feed formatters), cast what it returns and turn a
 * null result into a ProcessingException. loadCompiledScript looks up category 5 directly.
 * loadFunction returns a reflected Method instead, and keeps found methods in a static cache that
 * every loader shares under a static lock.
 */
package TelveTra;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ComponentLoader
{
  /**
   * Guards each cache read and write, but only around the single map call, not the registry
   * lookup. Two threads can both miss on one key and both look it up; the second put then replaces
   * the first entry.
   */
  private static final Object lock = new Object();
  /**
   * Maps keys of the form type.function:argCount to Method objects, for example "math.add:2".
   * Nothing here removes entries.
   */
  private static final Hashtable cache = new Hashtable();

  /**
   * May be null; construction failures are then thrown without being logged.
   */
  private ErrorLogger logger;


  /**
   * Needs an accessible no-argument constructor, otherwise InstantiationException or
   * IllegalAccessException is thrown.
   */
  public static Object instantiate(Class cl) throws InstantiationException, IllegalAccessException {
    return(cl).newInstance();
  }

  public MessageProcessor loadFeedFormatter(String formatterName, RequestContext context) throws ProcessingException {
    // Category 4 makes loadObject try the rssbus.feedformatters. prefix first. A null result means
    // no entry matched any of the names tried.
    Object result = loadObject(formatterName, 4, context);
    if(result == null)
      throw new ProcessingException("rsb:load_formatter", "The formatter '" + formatterName + "' could not be found.");
    // The cast throws ClassCastException if the registered class is not a MessageProcessor.
    return((MessageProcessor)result);
  }

  public ScalarFunction loadFormatter(String formatterName, RequestContext context) throws ProcessingException {
    Object result = loadObject(formatterName, 2, context);
    if(result == null)
      throw new ProcessingException("rsb:load_formatter", "The formatter '" + formatterName + "' could not be found.");
    return((ScalarFunction)result);
  }

  public ExpressionFormatter loadItemFormatter(String formatterName, RequestContext context) throws ProcessingException {
    Object result = loadObject(formatterName, 3, context);
    if(result == null)
      throw new ProcessingException("rsb:load_formatter", "The formatter '" + formatterName + "' could not be found.");
    return((ExpressionFormatter)result);
  }

  public Operation loadOperation(String operationName, RequestContext context) throws ProcessingException {
    // Category 1 takes loadObject's non-formatter path: "rssbus." plus the alias-resolved name,
    // then that name alone.
    Object result = loadObject(operationName, 1, context);
    if(result == null)
      throw new ProcessingException("rsb:load_operation", "The operation '" + operationName + "' could not be found.");
    return((Operation)result);
  }

  public CompiledScript loadCompiledScript(String typeName, RequestContext context) throws ProcessingException {
    ClassRegistry registry = context.getRegistry();
    Object obj = null;

    // Only the exact name is looked up, with no alias or prefix handling as in loadObject.
    ClassEntry ci = registry.lookup(typeName, 5);
    // An entry with a null type is reported the same way as a missing entry.
    if((ci != null) && (ci.type != null)) {
      try {
        obj = instantiate(ci.type);
        return (CompiledScript)obj;
      }
      catch(Exception ex) {
        if(logger != null)
          logger.log("Error while instantiating compiled script object", ex);
        throw new ProcessingException("rsb:load_compiled_script", "Unable to instantiate class " + typeName + ". " + ex.getMessage());
      }
    }
    else
      throw new ProcessingException("rsb:load_compiled_script", "The compiled script type '" + typeName + "' could not be found.");
  }

  public Method loadFunction(String typeName, String functionName, String[] args, RequestContext context) throws ProcessingException {
    Method method = null;

    // The argument count is part of the key, so names with different arity are cached separately.
    // A null args array counts as zero, giving for example "util.trim:0".
    String key = typeName + "." + functionName + ":" + (args == null ? 0 : args.length);
    synchronized(lock) {
      if(cache.containsKey(key))
        return((Method)cache.get(key));
    }

    ClassRegistry registry = context.getRegistry();
    // Functions are looked up under category 1, the same category loadOperation uses.
    ClassEntry entry = registry.lookup(typeName, 1);
    if((entry != null) && (entry.type != null)) {
      // Only a non-null method is cached, so a failed lookup is repeated on every call.
      method = entry.findMethod(functionName, args);
      if(method != null)
        synchronized (lock) {
          cache.put(key, method);
        }
      else
        throw new ProcessingException("rsb:load_function", "The function '" + functionName + "' could not be found.");
    }
    else
      throw new ProcessingException("rsb:load_function", "The function type '" + typeName + "' could not be found.");

    return method;
  }


  /**
   * Returns null rather than throwing when nothing matches. Categories 2 to 4 try prefix plus the
   * lower-cased name, then prefix plus the name as given, then the bare name. Example: category 2
   * with "Upper" tries rssbus.formatters.upper, rssbus.formatters.Upper, then Upper.
   */
  Object loadObject(String typeName, int category, RequestContext context) throws ProcessingException {
    ClassRegistry registry = context.getRegistry();
    ClassEntry ci = null;
    Object result = null;

    // A null from resolveAlias means the name is kept as given. The alias is used only by the
    // non-formatter branch.
    String name = StringUtils.resolveAlias(typeName);
    if(name == null)
      name = typeName;

    // ci is still null here, so only the category decides which branch runs.
    if((ci == null) && ((category == 2) || (category == 3) || (category == 4))) {
      String prefix = "";

      switch(category)
      {
        case 2 :
        {
          prefix = "rssbus.formatters.";
          break;
        }
        case 3 :
        {
          prefix = "rssbus.itemformatters.";
          break;
        }
        case 4 :
        {
          prefix = "rssbus.feedformatters.";
          break;
        }
      }

      // Each lookup runs only if the earlier ones found nothing, so the first match wins.
      if(ci == null)
        ci = registry.lookup(prefix + typeName.toLowerCase(), category);
      if(ci == null)
        ci = registry.lookup(prefix + typeName, category);
      if(ci == null)
        ci = registry.lookup(typeName, category);
    }
    else {
      if(ci == null)
        ci = registry.lookup("rssbus."+name, category);
      if(ci == null)
        ci = registry.lookup(name, category);
    }

    try {
      // A matched entry with a null type leaves result null, which callers report as not found.
      if((ci != null) && (ci.type != null))
        result = instantiate(ci.type);
    }
    catch(Exception ex) {
      if(logger != null)
        logger.log("Error while instantiating operation/formatter object", ex);
      // Any construction failure in any category becomes a ProcessingException that carries the
      // original exception's message.
      throw new ProcessingException("rsb:load_operation", "Unable to instantiate class " + typeName + ". " + ex.getMessage());
    }

    return result;
  }

}
