/*
 * Wraps an ExpressionParser that calls back into this object, and forwards every callback
 * unchanged to an optional ParseListener; with no listener each callback does nothing. parse runs
 * the parser on a string and returns its result, turning ChecksumException into an unchecked
 * RuntimeWrapperException. The constructor configures the parser once, while its initializing flag
 * is raised.
 */
package TelveTra;

public class DelegatingParser implements ParseCallback {
    /**
     * Built once in the constructor and reused by every parse call.
     */
    private ExpressionParser parser = null;
    /**
     * May be null, so every callback checks it before forwarding.
     */
    private ParseListener listener = null;
    
    /**
     * Without a listener, parsing still runs but callback events are dropped.
     */
    public DelegatingParser() {
    	this(null);
    }
    
    public DelegatingParser(ParseListener listener) {
    	this(listener, null);
    }
    
    /**
     * When context is null, this object serves as the parser's context as well as its callback
     * target.
     */
    public DelegatingParser(ParseListener listener, Object context) {
    	this.listener = listener;
    	// All setup calls share one try, so a ChecksumException from any of them skips the
    	// remaining settings but still lets construction finish.
    	try {
    		parser = new ExpressionParser(this, context == null ? this : context);
    		parser.initializing = true;
    		parser.setStrict(false);
    		parser.setOffset(0);
    		// The cast to ParserSettings is needed to reach setLevel, so a parser that does not
    		// implement that type makes the constructor throw ClassCastException.
    		ParserSettings tp = (ParserSettings)(ExpressionParser)parser;
    		tp.setLevel(21);
    		parser.setVerbose(false);
    		parser.setMode(3);
    	} catch (ChecksumException ex) {
    		// Ignore!
    	}
    	// Cleared outside the try, so initializing ends even when one of the settings throws.
    	parser.initializing = false;
    }
    
    public String parse(final String format) {
    	try {
    		return parser.evaluate(format);
    	} catch (ChecksumException ex) {
    		throw new RuntimeWrapperException(ex);
    	}
    }

	@Override
	public void handle(String database, String driver, String connect,
			String[] executeStatements) {
		// The same null-listener guard appears in every callback below: without a listener, the
		// event is silently discarded.
		if (listener != null) {
			listener.handle(database, driver, connect, executeStatements);
		}
	}

	@Override
	public void handle(String executeStatement) {
		if (listener != null) {
			listener.handle(executeStatement);
		}
	}

	@Override
	public void handle(String executeStatement, int type, boolean[] flags) {
		if (listener != null) {
			listener.handle(executeStatement, type, flags);
		}
	}

	@Override
	public void handle(String executeStatement, String prefix,
			String obj, boolean first, int[] range, String[] params) {
		if (listener != null) {
			listener.handle(executeStatement, prefix, obj, first, range, params);
		}		
	}

	@Override
	public void handle(String executeStatement, String prefix, boolean verb,
			int[] range, String[] params) {
		if (listener != null) {
			listener.handle(executeStatement, prefix, verb, range, params);
		}
	}

	@Override
	public void handle(String executeStatement, String database, String obj, boolean truncate,
			String[] tableName, String[] columns, int[] captureIndexes,
			String[] values) {
		if (listener != null) {
			listener.handle(executeStatement, database, obj, truncate, tableName, columns, captureIndexes, values);
		}
	}

	/**
	 * The handle, handleAlternate and handleAdditional variants that take (String, String,
	 * boolean, int[], String[]) share one signature, so the listener tells these paths apart only
	 * by which method was called.
	 */
	@Override
	public void handleAlternate(String executeStatement, String prefix, boolean verb,
			int[] range, String[] params) {
		if (listener != null) {
			listener.handleAlternate(executeStatement, prefix, verb, range, params);
		}
	}

	/**
	 * Single-statement alternate path, the counterpart of handle(String).
	 */
	@Override
	public void handleAlternate(String executeStatement) {
		if (listener != null) {
			listener.handleAlternate(executeStatement);
		}
		
	}

	@Override
	public void handle(String executeStatement, String prefix,
			int no, int length, String textEncoding) {
		if (listener != null) {
			listener.handle(executeStatement, prefix, no, length, textEncoding);
		}
	}

	@Override
	public void handle(String executeStatement, int no, String type) {
		if (listener != null) {
			listener.handle(executeStatement, no, type);
		}
	}

	@Override
	public void handleAdditional(String sourceLanguageCode, String prefix, boolean verb,
			int[] range, String[] params) {
		if (listener != null) {
			listener.handleAdditional(sourceLanguageCode, prefix, verb, range, params);
		}
	}

	@Override
	public void handle(String executeStatement, String prefix, long timeout,
			boolean deduplicateConstants, String[] fields, int[] criteriaIndexes,
			String[] values) {
		if (listener != null) {
			listener.handle(executeStatement, prefix, timeout, deduplicateConstants, fields, criteriaIndexes, values);
		}
	}

	@Override
	public void handleAlternate(String executeStatement, String prefix, boolean first,
			String[] params, int[] captureIndexes, String[] values) {
		if (listener != null) {
			listener.handleAlternate(executeStatement, prefix, first, params, captureIndexes, values);
		}
	}

	@Override
	public void handle(String executeStatement, String prefix, boolean first,
			String[] params, int[] captureIndexes, String[] values) {
		if (listener != null) {
			listener.handle(executeStatement, prefix, first, params, captureIndexes, values);
		}
	}

	@Override
	public void handleAlternate(String executeStatement, String prefix, String obj,
			boolean first, int[] range, String[] params) {
		if (listener != null) {
			listener.handleAlternate(executeStatement, prefix, obj, first, range, params);
		}
	}

	/**
	 * Extends the earlier timeout overload with two more flags; all arguments go through unchanged
	 * and in the same order.
	 */
	@Override
	public void handle(String executeStatement, String prefix, long timeout,
			boolean deduplicateConstants, boolean isTabTriggered,
			boolean isHDFSDirectoryExist, String[] fields, int[] criteriaIndexes,
			String[] values) {
		if (listener != null) {
			listener.handle(executeStatement, prefix, timeout,
					deduplicateConstants, isTabTriggered,
					isHDFSDirectoryExist, fields, criteriaIndexes,
					values);
		}
	}

	@Override
	public void handle(String executeStatement, int no, String type,
			String defaultValue) {
		if (listener != null) {
			listener.handle(executeStatement, no, type, defaultValue);
		}
	}

	@Override
	public void handleAlternate(String executeStatement, int no, String type) {
		if (listener != null) {
			listener.handleAlternate(executeStatement, no, type);
		}
	}

	@Override
	public void handle(String executeStatement, byte[] captureIndexes, String delims,
			String trailer, String prefix, boolean[] values) {
		if (listener != null) {
			listener.handle(executeStatement, captureIndexes, delims,
					trailer, prefix, values);
		}
	}

	@Override
	public void handle(String sourceLanguageCode, String prefix, String obj,
			int[] range, String[] params, String[] values, String[] deletedIndexes) {
		if (listener != null) {
			listener.handle(sourceLanguageCode, prefix, obj, range, 
					params, values, deletedIndexes);
		}
	}

	@Override
	public void handle(String executeStatement, String prefix) {
		if (listener != null) {
			listener.handle(executeStatement, prefix);
		}
	}

	@Override
	public void handle(String executeStatement, String prefix, int no) {
		if (listener != null) {
			listener.handle(executeStatement, prefix, no);
		}
	}

	/**
	 * Arrays such as bytes are passed by reference, so the listener sees, and can change, the
	 * caller's array.
	 */
	@Override
	public void handle(String prefix, String delims, int binaryCaster, long no,
			byte[] bytes) {
		if (listener != null) {
			listener.handle(prefix, delims, binaryCaster, no, bytes);
		}	
	}

	/**
	 * Passes the exported-file, projection and index arrays along as they are, with no copying or
	 * null checks.
	 */
	@Override
	public void handle(String prefix, String delims, int type, String timeout,
			String with, String[] exportedFiles, String[] projection, boolean[] index) {
		if (listener != null) {
			listener.handle(prefix, delims, type, timeout, with,
					exportedFiles, projection, index);
		}
	}
}
