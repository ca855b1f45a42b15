package TelveTra;

public class AsciiFunction extends BaseFunction {
	public AsciiFunction() {
		super("ASCII", 4, 1, 1);
	}

	@Override
	public Object evaluate(ContextHolder context, Object[] vals) throws Exception {
		this.checkArgCount(vals);

		if (this.isNullValue(vals[0])) {
			return null;
		}

		int code = 0;
		String s = this.sharedContext.asString(vals[0], "\u0000");
		if (s.length() > 0) {
			char ch = s.charAt(0);
			code = ch;
		}

		return code;
	}
}
