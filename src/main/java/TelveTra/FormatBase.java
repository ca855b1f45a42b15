/*
 * Each setting is a field with a default and a plain getter and setter. The setters store what
 * they are given without checks, so null or empty values reach whoever reads them. The defaults
 * are a comma delimiter, a double quote and a backslash escape, UTF-8, and non-lenient mode.
 */
package TelveTra;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Settings shared by the value formatters: pattern, locale and time zone, number separators,
 * the texts for null and booleans, and the delimiters of delimited text.
 */
public class FormatBase implements Cloneable {

	private String pattern = "";
	/**
	 * The locale and time zone are read from the JVM defaults when each instance is made, so a
	 * later change to those defaults does not reach existing instances.
	 */
	private Locale locale = Locale.getDefault();
	private TimeZone timeZone = TimeZone.getDefault();
	private char decimalSeparator = '.';
	private char groupingSeparator = ',';
	private String nullText = "";
	private String trueText = "true";
	private String falseText = "false";
	private char quoteChar = '"';
	private char escapeChar = '\\';
	/**
	 * The delimiter is a String and may be longer than one character, while the quote and escape
	 * are single chars.
	 */
	private String delimiter = ",";
	/**
	 * The line separator is the platform's at construction, such as "\n" or "\r\n", not a fixed
	 * value.
	 */
	private String lineSeparator = System.lineSeparator();
	/**
	 * The charset is kept by name, and nothing here checks that the name is a known charset.
	 */
	private String charset = "UTF-8";
	private boolean lenient = false;

	public String getPattern() { return pattern; }
	public void setPattern(String pattern) { this.pattern = pattern; }
	public Locale getLocale() { return locale; }
	public void setLocale(Locale locale) { this.locale = locale; }
	public TimeZone getTimeZone() { return timeZone; }
	public void setTimeZone(TimeZone timeZone) { this.timeZone = timeZone; }
	public char getDecimalSeparator() { return decimalSeparator; }
	public void setDecimalSeparator(char decimalSeparator) { this.decimalSeparator = decimalSeparator; }
	public char getGroupingSeparator() { return groupingSeparator; }
	public void setGroupingSeparator(char groupingSeparator) { this.groupingSeparator = groupingSeparator; }
	public String getNullText() { return nullText; }
	public void setNullText(String nullText) { this.nullText = nullText; }
	public String getTrueText() { return trueText; }
	public void setTrueText(String trueText) { this.trueText = trueText; }
	public String getFalseText() { return falseText; }
	public void setFalseText(String falseText) { this.falseText = falseText; }
	public char getQuoteChar() { return quoteChar; }
	public void setQuoteChar(char quoteChar) { this.quoteChar = quoteChar; }
	public char getEscapeChar() { return escapeChar; }
	public void setEscapeChar(char escapeChar) { this.escapeChar = escapeChar; }
	public String getDelimiter() { return delimiter; }
	public void setDelimiter(String delimiter) { this.delimiter = delimiter; }
	public String getLineSeparator() { return lineSeparator; }
	public void setLineSeparator(String lineSeparator) { this.lineSeparator = lineSeparator; }
	public String getCharset() { return charset; }
	public void setCharset(String charset) { this.charset = charset; }
	public boolean isLenient() { return lenient; }
	public void setLenient(boolean lenient) { this.lenient = lenient; }
}
