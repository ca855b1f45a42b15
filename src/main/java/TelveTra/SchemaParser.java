/*
 * Turns the text form of a Parquet message schema into a DictionaryPageIndex by a
 * recursive-descent parse over regex tokens. parse splits the whole text into tokens first, then
 * readFields and readField consume them through next, peek and expect, which share the token list
 * and position. A group field recurses into readFields. Running out of tokens, or any token left
 * after the message's closing brace, raises an exception.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a Parquet message schema in its text form, as
 * {@code message m { optional int32 a; optional binary b (UTF8); required group g { ... } }}.
 */
public class SchemaParser
{
	/**
	 * Identifiers, integers with an optional minus sign, single punctuation marks, and any other
	 * single non-space character, so an unknown symbol still becomes a token for expect to reject.
	 */
	private static final Pattern TOKEN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*|-?\\d+|[{}();,=]|\\S");

	private ArrayList<String> tokens;
	private int position;

	public DictionaryPageIndex parse(String text) throws Exception
	{
		tokens = new ArrayList<String>();
		Matcher m = TOKEN.matcher(text);
		while (m.find())
			tokens.add(m.group());
		position = 0;
		expect("message");
		String name = next();
		DictionaryPageIndex schema = new DictionaryPageIndex(name, readFields());
		if (position < tokens.size())
			throw new Exception("Unexpected '" + tokens.get(position) + "' after the message schema");
		return schema;
	}

	private ArrayList<DictionaryEntry> readFields() throws Exception
	{
		expect("{");
		ArrayList<DictionaryEntry> fields = new ArrayList<DictionaryEntry>();
		while (!peek("}"))
			fields.add(readField());
		expect("}");
		return fields;
	}

	private DictionaryEntry readField() throws Exception
	{
		// Keywords compare case-insensitively: repetition and type are upper-cased here, and peek
		// and expect use equalsIgnoreCase.
		String repetition = next().toUpperCase();
		if (!repetition.equals("REQUIRED") && !repetition.equals("OPTIONAL") && !repetition.equals("REPEATED"))
			throw new Exception("Expected required, optional or repeated, found '" + repetition + "'");
		String type = next().toUpperCase();
		int length = 0;
		if (type.equals("FIXED_LEN_BYTE_ARRAY"))
		{
			expect("(");
			length = Integer.parseInt(next());
			expect(")");
		}
		String name = next();
		String converted = null;
		int precision = 0;
		int scale = 0;
		// An annotation such as (DECIMAL(9,2)) sets converted to DECIMAL, precision 9 and scale 2;
		// scale stays 0 when only a precision is given.
		if (peek("("))
		{
			expect("(");
			converted = next().toUpperCase();
			if (peek("("))
			{
				expect("(");
				precision = Integer.parseInt(next());
				if (peek(","))
				{
					expect(",");
					scale = Integer.parseInt(next());
				}
				expect(")");
			}
			expect(")");
		}
		// A field id after = is read and discarded.
		if (peek("="))
		{
			expect("=");
			next();
		}
		DictionaryEntry.Repetition rep = DictionaryEntry.repetitionOf(repetition);
		if (type.equals("GROUP"))
		{
			ArrayList<DictionaryEntry> children = readFields();
			// A repeated group, or one annotated LIST or MAP, becomes a ListTypeEntry; a group
			// takes no ; after its braces.
			if (rep == DictionaryEntry.REPEATED || "LIST".equals(converted) || "MAP".equals(converted))
				return new ListTypeEntry(name, rep, converted, children);
			return new GroupType(name, rep, converted, children);
		}
		expect(";");
		SchemaElement element = new SchemaElement(name);
		element.setRepetitionType(repetition);
		// The text form's binary is stored under the physical type name BYTE_ARRAY.
		element.setType(type.equals("BINARY") ? "BYTE_ARRAY" : type);
		if (converted != null)
			element.setConvertedType(converted);
		if (length > 0)
			element.setTypeLength(length);
		if (precision > 0)
		{
			element.setPrecision(precision);
			element.setScale(scale);
		}
		return new FieldSpec(element);
	}

	private String next() throws Exception
	{
		if (position >= tokens.size())
			throw new Exception("The message schema ends too early");
		return tokens.get(position++);
	}

	private boolean peek(String token)
	{
		return position < tokens.size() && tokens.get(position).equalsIgnoreCase(token);
	}

	private void expect(String token) throws Exception
	{
		String found = next();
		if (!found.equalsIgnoreCase(token))
			throw new Exception("Expected '" + token + "' in the message schema, found '" + found + "'");
	}
}
