/*
 * Static text helpers over StringUtils2 used while reporting errors and reading settings, plus
 * validate, which checks a record against the inputs a script declares: it fills defaults into the
 * record and throws ProcessingException for a missing required input or, when strict, for a value
 * no input declares.
 */
package TelveTra;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers that the engine's parts use while they report errors and read settings; each
 * calls the one of StringUtils2 that does the same work.
 */
public final class ErrorContext
{
	/**
	 * No instances; every member is static.
	 */
	private ErrorContext()
	{
	}

	public static boolean isEmpty(String text)
	{
		return StringUtils2.isEmpty(text);
	}

	public static boolean isBlank(String text)
	{
		return StringUtils2.isBlank(text);
	}

	public static boolean areEqual(String a, String b)
	{
		// Ignores case, exactly like equalsIgnoreCase.
		return StringUtils2.equalsIgnoreCase(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return StringUtils2.equalsIgnoreCase(a, b);
	}

	public static boolean matches(String a, String b)
	{
		return StringUtils2.matches(a, b);
	}

	public static boolean startsWith(String text, String prefix)
	{
		return StringUtils2.startsWith(text, prefix, true);
	}

	public static boolean toBoolean(String text, boolean fallback)
	{
		return StringUtils2.toBoolean(text, fallback);
	}

	public static String asString(boolean value)
	{
		return StringUtils2.fromBoolean(value);
	}

	/**
	 * The number overloads use the JDK's own toString, not StringUtils2.
	 */
	public static String asString(int value)
	{
		return Integer.toString(value);
	}

	public static String asString(long value)
	{
		return Long.toString(value);
	}

	public static String asString(float value)
	{
		return Float.toString(value);
	}

	public static String asString(double value)
	{
		return Double.toString(value);
	}

	public static String className(Object owner)
	{
		return StringUtils2.nameOf(owner);
	}

	public static String format(String pattern, String[] args)
	{
		return StringUtils2.format(pattern, args);
	}

	public static String errorMessage(Throwable error)
	{
		return StringUtils2.errorMessage(error);
	}

	public static String messageOf(Throwable error)
	{
		return StringUtils2.errorMessage(error);
	}

	public static byte[] toBytes(String text, String charset)
	{
		return StringUtils2.getBytes(text, charset);
	}

	public static String decode(byte[] data, int offset, int length, String charset)
	{
		// An empty charset name decodes as UTF-8; an unknown name makes Charset.forName throw.
		return new String(data, offset, length, StringUtils2.isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
	}

	public static String coalesce(String first, String second)
	{
		return StringUtils2.defaultIfEmpty(first, second);
	}

	/**
	 * Checks values against the inputs a script declares: a declared input with a default that
	 * the values lack gets the default, a required one that is missing is an error; unless strict,
	 * values the script does not declare pass.
	 */
	public static void validate(DataInfo declared, TelveTra.Record values, boolean strict) throws ProcessingException
	{
		if (declared == null)
		{
			return;
		}
		// Declared names are kept lower-case so the strict check below ignores case.
		java.util.Set<String> names = new java.util.HashSet<String>();
		for (java.util.Hashtable<String, String> input : declared.getInputs())
		{
			String name = input.get("name");
			if (name == null)
			{
				// An input with no name is skipped and never counts as declared.
				continue;
			}
			names.add(name.toLowerCase());
			// An empty value counts as missing, e.g. required="true" with no default and no value
			// throws "'x' is required."
			if (StringUtils2.isEmpty(values.get(name)))
			{
				if (input.get("default") != null)
				{
					// The default is written into values, so the caller sees it after return.
					values.set(name, input.get("default"));
				}
				else if (StringUtils2.isTrue(input.get("required")))
				{
					throw new ProcessingException("Validate", "'" + name + "' is required.");
				}
			}
		}
		// A declared input named * turns the strict check off, letting any undeclared value
		// through.
		if (strict && !names.contains("*"))
		{
			for (String name : values.getColumns())
			{
				if (!names.contains(name.toLowerCase()))
				{
					throw new ProcessingException("Validate", "'" + name + "' is not an input of this operation.");
				}
			}
		}
	}
}
