/*
 * An executable element whose text holds lines of the form name = value. Each line becomes a
 * SetOperation, and the operations run in order against the RequestContext. The constructor
 * accepts only the item and ns attributes, which are stored with the text for the operations.
 * execute brackets the work with enter and exit on the context and reports failures through
 * onError before rethrowing them.
 */
package TelveTra;

import java.util.Enumeration;
import java.util.Vector;

public class SetElement implements Executable {
	static final MatchNames TAG_NAMES = new MatchNames("setm", "rsb:setm", "api:setm", "arc:setm");
	private String elementName = null;
	private String itemName;
	private String namespace;
	private String code;
	private Element element;

	public SetElement(Element element) throws ElementException {
		this.element = element;
		elementName = TAG_NAMES.nameOf(element);
		Enumeration e;
		Attribute attribute;
		String name;
		int count = 0;
		String attrValue;
		String itemName = null;
		String code = this.element.getText();
		String namespace = null;

		// Any attribute other than item or ns aborts construction.
		for (e = this.element.attributes.elements(); e.hasMoreElements();) {
			attribute = (Attribute)e.nextElement();
			name = attribute.getName();
			attrValue = attribute.getValue();

			if (name.equals("item"))
				itemName = attrValue;

			else if (name.equals("ns"))
				namespace = attrValue;

			else
				throw new ElementException(getName(), "Unknown attribute \"" + name + "\".", this.element);

			count++;
		}

		this.setFields(itemName, code, namespace);
	}

	private void setFields(String itemName, String code, String namespace) throws ElementException {
		this.itemName = itemName;
		this.code = code;
		this.namespace = namespace;
	}

	@Override
	public void execute(RequestContext rc) throws ProcessingException {
		rc.setLocation(element.location);
		rc.enter(this);

		try {
			runSetCode(this, rc);

		} catch (ProcessingException e) {
			rc.onError(this, e);
			throw e;

		} finally {
			rc.exit(this);
		}
	}

	/**
	 * Parsing happens outside the try, so parse errors propagate as thrown; only failures while
	 * running the operations are wrapped with the whole code text.
	 */
	public static void runSetCode(SetElement element, RequestContext rc) throws ProcessingException {
		Vector v = parseSetCode(element);
		SetOperation op;

		try {
			for (int i = 0; i < v.size(); i++) {
				op = (SetOperation)v.get(i);
				SetOperation.run(op, rc);
			}

		} catch (ProcessingException e) {
			throw new ElementException(element.getName(), "Failed to execute set code: \"" + element.code + "\". Error: " + StringUtils2.errorMessage(e), element.element);
		}
	}

	private static Vector parseSetCode(SetElement element) throws ProcessingException {
		Vector v = new Vector();
		String eol = "\n";
		String token = "'''";
		String code = element.code;
		String[] codeLines = StringUtils2.split(code, eol);
		String line;
		String varname;
		String value;
		StringBuilder sb;
		int pos;

		if (codeLines != null) {
			for (int i = 0; i < codeLines.length; i++) {
				line = codeLines[i];

				if (StringUtils2.isBlank(line))
					continue;

				// The name must be non-empty, so a line without '=' or starting with it is
				// rejected.
				pos = line.indexOf('=');

				if (pos <= 0)
					throw new ElementException(element.getName(), "Invalid set code: \"" + line + "\".", element.element);

				varname = line.substring(0, pos).trim();
				value = line.substring(pos + 1).trim();

				// Example: the lines "a = '''x" and "y'''" give the value x, newline, y. A value
				// that never closes takes every remaining line and keeps its text without a
				// closing marker.
				if (value.startsWith(token)) {
					value = value.substring(token.length());

					// a triple-quoted value continues over the following lines
					while (!value.endsWith(token) && i < codeLines.length - 1) {
						sb = new StringBuilder();
						sb.append(value).append(eol);
						sb.append(codeLines[++i]);
						value = sb.toString();
					}

					if (value.endsWith(token)) {
						value = value.substring(0, value.length() - token.length());
					}

				} else if (value.startsWith("\"")) {
					// Double quotes: the opening quote is dropped and a closing one is removed if
					// present, so b = "hi" yields hi; no escapes are processed.
					value = value.substring(1);

					if (value.endsWith("\""))
						value = value.substring(0, value.length() - 1);
				}

				SetOperation op = new SetOperation(element.getName(), element.itemName, varname, value, element.namespace, null);
				v.add(op);
			}
		}

		return v;
	}

	public String getName() {
		return elementName;
	}
}
