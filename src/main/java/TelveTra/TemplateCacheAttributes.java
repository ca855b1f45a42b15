/*
 * Attribute set under the prefix "_rsb" for one request context. getAttribute answers authuser,
 * script, templateCacheFile and templateCacheKey, and setAttribute accepts only the two cache
 * names. The cache names take effect only when the context's output stream is a
 * CachingOutputStream, and withName copies the object for a new pattern.
 */
package TelveTra;

import java.util.Vector;

class TemplateCacheAttributes extends AttributeBase {
	/**
	 * The pattern starts as "*" and is replaced by the name given to withName.
	 */
	public String pattern = "*";

	private RequestContext context = null;
	public String defaultAuthUser = "";

	public TemplateCacheAttributes(RequestContext context) {
		this.context = context;
		this.prefix = "_rsb";
	}

	@Override
	public ParameterMap withName(String name, boolean flag) {
		// The copy shares the same request context and keeps defaultAuthUser.
		TemplateCacheAttributes attributes = new TemplateCacheAttributes(this.context);
		attributes.pattern = name;
		attributes.defaultAuthUser = this.defaultAuthUser;
		return attributes;
	}

	@Override
	public String getAttribute(String name, boolean flag) throws ProcessingException {
		String result = null;
		if (name.equalsIgnoreCase("authuser")) {
			// A non-empty current user name wins; otherwise defaultAuthUser is returned, which is
			// "" unless changed.
			UserContext userContext = ContextHolder2.current();
			if (userContext != null) {
				result = userContext.getUser();
				if (result != null && result.length() > 0) {
					return result;
				}
			}
			result = this.defaultAuthUser;
		} else if (name.equals("script")) {
			// The topmost operation on the request's stack is taken as the running script, and an
			// inline script reports its source path as it is.
			ScriptOperation operation = (ScriptOperation)this.context.request.operationStack.peek();
			if (operation instanceof InlineScriptOperation) {
				result = operation.getSourcePath();
			} else {
				result = ColumnRefParser.normalize(ColumnRefParser.toPath(operation.getSourcePath()));
				UserContext userContext = ContextHolder2.current();
				if (userContext != null) {
					String root = ColumnRefParser.normalize(StringUtils.expandVariables(this.context, "~"));
					// A path under the "~" root is rewritten relative to it; for example, root
					// "/srv/app/" and path "/srv/app/a/b.rsb" give "~/a/b.rsb".
					if (result.indexOf(root) != -1 && root.length() < result.length()) {
						result = "~/" + result.substring(root.length());
					}
				}
			}
		} else if (name.equalsIgnoreCase("templateCacheFile")) {
			// Without a caching stream, both cache names read as null.
			if (this.context.outputStream instanceof CachingOutputStream) {
				result = ((CachingOutputStream)this.context.outputStream).getCache().getFile();
			}
		} else if (name.equalsIgnoreCase("templateCacheKey")) {
			if (this.context.outputStream instanceof CachingOutputStream) {
				result = ((CachingOutputStream)this.context.outputStream).getCache().getKey();
			}
		}
		return result;
	}

	@Override
	public void setAttribute(String name, String value) throws ProcessingException {
		if (name.equalsIgnoreCase("templateCacheFile")) {
			if (this.context.outputStream instanceof CachingOutputStream) {
				TemplateCache cache = ((CachingOutputStream)this.context.outputStream).getCache();
				// The literal string "NULL" clears the value, and any other string is stored as
				// given; without a caching stream the call does nothing.
				if (value.equals("NULL")) {
					cache.setFile(null);
				} else {
					cache.setFile(value);
				}
			}
		} else if (name.equalsIgnoreCase("templateCacheKey")) {
			if (this.context.outputStream instanceof CachingOutputStream) {
				TemplateCache cache = ((CachingOutputStream)this.context.outputStream).getCache();
				if (value.equals("NULL")) {
					cache.setKey(null);
				} else {
					cache.setKey(value);
				}
			}
		} else {
			// Any other name, including authuser and script, is rejected.
			throw new ProcessingException("rsb", "The attribute " + name + " cannot be set.");
		}
	}

	@Override
	public Vector getAttributeNames(String name, boolean flag) {
		Vector names = new Vector();
		// authuser is answered by getAttribute but is not listed here.
		String[] attributeNames = { "script", "templateCacheFile", "templateCacheKey" };
		for (int i = 0; i < attributeNames.length; i++)
			names.add(attributeNames[i]);
		return names;
	}
}
