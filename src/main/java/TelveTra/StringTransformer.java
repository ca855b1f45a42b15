/*
 * Wraps a TemplateParser configured once in the constructor, with empty data, prefix and suffix,
 * and offers transform to evaluate a string through it, rethrowing ChecksumException unchecked.
 * When no context is given, this object is also the parser's context.
 */
package TelveTra;

public class StringTransformer implements TemplateCallback {
    private TemplateParser parser = null;
    private TemplateListener listener = null;
    
    public StringTransformer() {
    	this(null);
    }
    
    public StringTransformer(TemplateListener listener) {
    	this(listener, null);
    }
    
    public StringTransformer(TemplateListener listener, Object context) {
    	this.listener = listener;
    	try {
    		parser = new TemplateParser(this, context == null ? this : context);
    		parser.initializing = true;
    		parser.setStrict(false);
    		parser.setData(new byte[] {});
    		parser.setMode(1);
    		parser.setPrefix("");
    		parser.setSuffix("");
    	} catch (ChecksumException ex) {
    		// Ignore!
    	}
    	// Cleared after the try, so initializing ends even if a setting throws.
    	parser.initializing = false;
    }
    
    public String transform(final String format) {
    	try {
    		return parser.evaluate(format);
    	} catch (ChecksumException ex) {
    		throw new RuntimeWrapperException(ex);
    	}
    }
}
