package TelveTra;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Text, name, path and error-message helpers of the engine. Where callers use several names for
 * one helper, one method does the work and the others call it.
 */
public final class StringUtils2
{
	/**
	 * Falls back to "\n" when the property is not set.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	private StringUtils2()
	{
	}

	// ---- emptiness and comparison ----

	public static boolean isEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	public static boolean isNullOrEmpty(String text)
	{
		return isEmpty(text);
	}

	public static boolean isBlank(String text)
	{
		// trim drops every character up to U+0020, so text of control characters only is blank
		// too.
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEqual(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isSame(String a, String b)
	{
		return isEqual(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean textEquals(String a, String b)
	{
		return equalsIgnoreCase(a, b);
	}

	public static boolean matches(String a, String b)
	{
		return equalsIgnoreCase(a, b);
	}

	/** Whether two identifiers name the same thing: case and quoting brackets aside. */
	public static boolean namesEqual(String a, String b)
	{
		return equalsIgnoreCase(unquoteName(a), unquoteName(b));
	}

	private static String unquoteName(String name)
	{
		// Only a matching pair is removed: "[a]", "\"a\"" and "`a`" give "a", "[]" gives "",
		// "[a\"" is kept.
		if (name != null && name.length() >= 2)
		{
			char first = name.charAt(0);
			char last = name.charAt(name.length() - 1);
			if ((first == '[' && last == ']') || (first == '"' && last == '"') || (first == '`' && last == '`'))
			{
				return name.substring(1, name.length() - 1);
			}
		}
		return name;
	}

	public static boolean startsWith(String text, String prefix, boolean ignoreCase)
	{
		// A null text or prefix gives false.
		return text != null && prefix != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	public static boolean endsWith(String text, String suffix, boolean ignoreCase)
	{
		return text != null && suffix != null && text.length() >= suffix.length()
			&& text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static boolean contains(String text, String part, boolean ignoreCase)
	{
		if (text == null || part == null)
		{
			return false;
		}
		return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
	}

	public static boolean containsIgnoreCase(String text, String part)
	{
		return contains(text, part, true);
	}

	public static int indexOf(String[] values, String value)
	{
		// Case is ignored. A null array gives -1, and a null value matches a null entry.
		for (int i = 0; values != null && i < values.length; i++)
		{
			if (equalsIgnoreCase(values[i], value))
			{
				return i;
			}
		}
		return -1;
	}

	public static boolean containsValue(String[] values, String value, boolean ignoreCase)
	{
		for (int i = 0; values != null && i < values.length; i++)
		{
			if (ignoreCase ? equalsIgnoreCase(values[i], value) : isEqual(values[i], value))
			{
				return true;
			}
		}
		return false;
	}

	// ---- defaults ----

	public static String defaultIfEmpty(String text, String fallback)
	{
		// "" falls back but "  " is kept; defaultIfBlank replaces both.
		return isEmpty(text) ? fallback : text;
	}

	public static String orDefault(String text, String fallback)
	{
		return defaultIfEmpty(text, fallback);
	}

	public static String valueOrDefault(String text, String fallback)
	{
		return defaultIfEmpty(text, fallback);
	}

	public static String defaultIfBlank(String text, String fallback)
	{
		return isBlank(text) ? fallback : text;
	}

	public static String coalesce(String first, String second)
	{
		// Only null falls back; "" is kept.
		return first != null ? first : second;
	}

	public static String firstNonEmpty(String... texts)
	{
		for (String text : texts)
		{
			if (!isEmpty(text))
			{
				return text;
			}
		}
		// Null when every text is null or empty.
		return null;
	}

	// ---- conversion ----

	public static boolean isTrue(String text)
	{
		if (text == null)
		{
			return false;
		}
		String value = text.trim();
		// Trimmed, case ignored: "true", "yes", "on" and "1" are true; anything else, "2"
		// included, is false.
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on") || value.equals("1");
	}

	public static boolean parseBoolean(String text)
	{
		return isTrue(text);
	}

	public static boolean toBoolean(String text, boolean fallback)
	{
		// Only blank text takes the fallback: "maybe" gives false, not the fallback.
		return isBlank(text) ? fallback : isTrue(text);
	}

	public static int toInt(String text, int fallback)
	{
		try
		{
			// "12 " gives 12. "1.5" and values past the int range give the fallback.
			return isBlank(text) ? fallback : Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	public static String fromInt(int value)
	{
		return Integer.toString(value);
	}

	public static String valueOf(int value)
	{
		return fromInt(value);
	}

	public static String fromBoolean(boolean value)
	{
		return value ? "true" : "false";
	}

	public static String asString(Object value)
	{
		return value == null ? null : String.valueOf(value);
	}

	public static String format(long value)
	{
		return Long.toString(value);
	}

	/** A double as plain decimal text, without an exponent. */
	public static String format(double value)
	{
		// Going through Double.toString keeps the shortest decimal: 1.0E10 gives "10000000000",
		// 100.0 gives "100", 0.10 gives "0.1". NaN and infinities stay as Double.toString writes
		// them.
		return Double.isNaN(value) || Double.isInfinite(value) ? Double.toString(value)
			: new java.math.BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
	}

	/** Replaces each {n} in the pattern with the n-th argument. */
	public static String format(String pattern, String[] args)
	{
		StringBuilder text = new StringBuilder(pattern.length());
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			int close = c == '{' ? pattern.indexOf('}', i) : -1;
			// Only a brace pair holding digits is a placeholder: "{}" and "{x}" are copied as they
			// are.
			if (close > i + 1 && pattern.substring(i + 1, close).chars().allMatch(Character::isDigit))
			{
				int n = Integer.parseInt(pattern.substring(i + 1, close));
				// "{0} of {1}" with {"a","b"} gives "a of b". An index past the arguments, or null
				// args, leaves "{2}" as written.
				text.append(args != null && n < args.length ? args[n] : pattern.substring(i, close + 1));
				i = close;
			}
			else
			{
				text.append(c);
			}
		}
		return text.toString();
	}

	public static byte[] toBytes(String text)
	{
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	public static byte[] getBytes(String text, String charset)
	{
		// An empty charset means UTF-8. An unknown name fails in Charset.forName.
		return text.getBytes(isEmpty(charset) ? StandardCharsets.UTF_8 : Charset.forName(charset));
	}

	public static String fromBytes(byte[] data)
	{
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public static String decodeBytes(byte[] data)
	{
		return fromBytes(data);
	}

	public static String encode(String text)
	{
		// Form encoding: a space becomes '+', unlike the %20 of StorageClient's paths.
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	public static DateValue parseDate(String text, TimeZone zone, String format)
	{
		return isEmpty(format) ? DateValue.parse(text) : DateValue.parse(text, format);
	}

	// ---- case and names ----

	public static String foldCase(String text)
	{
		return text == null ? null : text.toLowerCase();
	}

	public static String normalizeCase(String text)
	{
		return text == null ? null : text.toUpperCase();
	}

	public static String normalize(String text)
	{
		return text == null ? null : text.trim();
	}

	/** A key for a name: trimmed and unquoted, lower case when asked. */
	public static String normalize(String name, boolean ignoreCase)
	{
		// Trimmed first, then unquoted, then folded: " [Name] " gives "Name", or "name" with
		// ignoreCase.
		String key = unquoteName(normalize(name));
		return ignoreCase ? foldCase(key) : key;
	}

	public static String normalizeName(String name)
	{
		return normalize(name, false);
	}

	public static String normalizeName(String name, boolean ignoreCase)
	{
		return normalize(name, ignoreCase);
	}

	public static String normalizeText(String text)
	{
		return normalize(text);
	}

	/** The last part of a dotted name. */
	public static String simplifyName(String name)
	{
		// "a.b.c" gives "c"; a name without a dot comes back whole.
		return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
	}

	/** Whether a dotted path equals a prefix or lies under it. */
	public static boolean matchesPath(String path, String prefix)
	{
		if (isEmpty(prefix))
		{
			return true;
		}
		// "a.b.c" lies under "a.b", but "a.bc" does not, because the dot is required. Case is
		// ignored, and an empty prefix matches every path.
		return equalsIgnoreCase(path, prefix) || startsWith(path, prefix + ".", true);
	}

	/** The class name of an object, as the name of the function or part that reports an error. */
	public static String nameOf(Object owner)
	{
		return owner == null ? "" : owner.getClass().getSimpleName();
	}

	/** A name with each character that a file or table name can't hold replaced by '_'. */
	public static String toSafeName(String name)
	{
		// "a:b?.txt" gives "a_b_.txt".
		return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	public static String sanitize(String name)
	{
		return toSafeName(name);
	}

	public static String toDisplayName(String path)
	{
		return fileName(path);
	}

	// ---- splitting and replacing ----

	public static String[] split(String text, String separator)
	{
		return split(text, false, separator, false);
	}

	public static String[] splitOn(String text, String separator)
	{
		return split(text, separator);
	}

	public static String[] split(String text, boolean trim, String separator)
	{
		return split(text, trim, separator, false);
	}

	/** Splits at each (literal) separator, trimming and leaving out empty parts if asked. */
	public static String[] split(String text, boolean trim, String separator, boolean skipEmpty)
	{
		List<String> parts = new ArrayList<String>();
		if (text != null)
		{
			// The separator is quoted, so "." or "|" split literally. The -1 limit keeps trailing
			// empty parts. Null text gives an empty array.
			for (String part : text.split(Pattern.quote(separator), -1))
			{
				String value = trim ? part.trim() : part;
				if (!skipEmpty || value.length() > 0)
				{
					parts.add(value);
				}
			}
		}
		return parts.toArray(new String[0]);
	}

	public static String replace(String text, String from, String to)
	{
		return text == null ? null : text.replace(from, to);
	}

	/** Java-style escapes (\t, \n, \r, \\) in a setting turned into the characters they stand for. */
	public static String unescape(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length())
			{
				char next = text.charAt(++i);
				// An unknown escape yields the next character: "\\q" gives "q". A lone trailing
				// backslash is kept.
				result.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			}
			else
			{
				result.append(c);
			}
		}
		return result.toString();
	}

	/** The reverse of {@link #unescape}. */
	public static String escape(String text)
	{
		// Backslashes are doubled first so the ones added for \t, \n and \r are not doubled again.
		return text == null ? null : text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	public static void appendTo(String text, StringBuilder target)
	{
		if (text != null)
		{
			target.append(text);
		}
	}

	/** Appends a JSON string literal, with its quotes where asked. */
	public static void appendQuoted(String text, boolean quote, StringBuilder target)
	{
		if (quote)
		{
			target.append('"');
		}
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '"': target.append("\\\""); break;
				case '\\': target.append("\\\\"); break;
				case '\n': target.append("\\n"); break;
				case '\r': target.append("\\r"); break;
				case '\t': target.append("\\t"); break;
				case '\b': target.append("\\b"); break;
				case '\f': target.append("\\f"); break;
				default:
					if (c < 0x20)
					{
						target.append(String.format("\\u%04x", (int) c));
					}
					else
					{
						target.append(c);
					}
			}
		}
		if (quote)
		{
			target.append('"');
		}
	}

	// ---- patterns ----

	/** A file pattern with * and ?, several separated by commas or semicolons, ignoring case. */
	public static boolean wildcardMatch(String pattern, String text)
	{
		if (pattern == null || text == null)
		{
			return false;
		}
		// Each pattern between ',' or ';' is tried on the whole name: "*.csv;*.txt" matches
		// either. An empty piece matches only empty text.
		for (String one : pattern.split("[,;]"))
		{
			StringBuilder regex = new StringBuilder();
			for (char c : one.trim().toCharArray())
			{
				// Every other character is quoted so regex characters like '.' match only
				// themselves.
				regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
			}
			if (Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches())
			{
				return true;
			}
		}
		return false;
	}

	/** A SQL LIKE pattern (% any text, _ one character, \ escapes), ignoring case. */
	public static boolean matchesPattern(String pattern, String text)
	{
		// A null pattern matches everything; a null text matches nothing.
		if (pattern == null)
		{
			return true;
		}
		if (text == null)
		{
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '\\' && i + 1 < pattern.length())
			{
				// A backslash makes the next character literal: "50\\%" matches only "50%". A
				// trailing backslash is taken as a plain character.
				regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			}
			else
			{
				regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
	}

	// ---- paths and files ----

	public static boolean hasScheme(String path)
	{
		return path != null && path.matches("^[A-Za-z][A-Za-z0-9+.\\-]+://.*");
	}

	public static boolean isWellFormed(String uri)
	{
		try
		{
			new URI(uri);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** A local path as a file: URI. */
	public static String toUri(String path)
	{
		String uri = new File(path).toURI().toString();
		// File.toURI ends an existing folder's URI with '/'; it is removed so names can be
		// appended with "/".
		return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
	}

	public static String combinePath(String folder, String name)
	{
		if (isEmpty(folder))
		{
			return name;
		}
		// A separator is added only when the folder does not already end with '/' or '\'.
		return folder.endsWith("/") || folder.endsWith("\\") ? folder + name : folder + File.separator + name;
	}

	/** The last segment of a path or URI, '/' or '\' separated. */
	public static String fileName(String path)
	{
		if (path == null)
		{
			return null;
		}
		// Trailing separators are removed first, so "a/b/" gives "b".
		String trimmed = path.replaceAll("[/\\\\]+$", "");
		return trimmed.substring(Math.max(trimmed.lastIndexOf('/'), trimmed.lastIndexOf('\\')) + 1);
	}

	public static String getFileName(String path)
	{
		return fileName(path);
	}

	public static String fileNameOf(String path)
	{
		return fileName(path);
	}

	public static String lastSegment(String path)
	{
		return fileName(path);
	}

	public static String baseName(String path)
	{
		return fileName(path);
	}

	public static String stripExtension(String name)
	{
		if (name == null)
		{
			return null;
		}
		int dot = name.lastIndexOf('.');
		// A dot at position 0 is no extension: ".profile" stays whole.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The file name of a path without its extension. */
	public static String getBaseName(String path)
	{
		return stripExtension(fileName(path));
	}

	/** The extension of a file name, with its dot, or "" where it has none. */
	public static String getExtension(String path)
	{
		String name = fileName(path);
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// "a.tar.gz" gives ".gz"; ".profile" and "a" give "".
		return dot > 0 ? name.substring(dot) : "";
	}

	/** The folder of a path; of a URI with a scheme, the URI up to its last '/'. */
	public static String getParent(String path)
	{
		if (hasScheme(path) && !path.regionMatches(true, 0, "file:", 0, 5))
			return path.substring(0, path.replaceAll("/+$", "").lastIndexOf('/') + 1);
		String parent = new File(path).getParent();
		return parent == null ? "" : parent;
	}

	public static boolean isDirectory(String path)
	{
		return path != null && new File(path).isDirectory();
	}

	public static boolean fileExists(String path)
	{
		return path != null && new File(path).exists();
	}

	public static long lastModified(String path)
	{
		return new File(path).lastModified();
	}

	public static boolean deleteFile(String path)
	{
		return path != null && new File(path).delete();
	}

	/** The full paths of the files in a folder whose names match a wildcard pattern, sorted. */
	public static String[] listFiles(String folder, String pattern)
	{
		// A missing or unreadable folder lists as null and gives an empty array.
		File[] files = new File(folder).listFiles();
		List<String> result = new ArrayList<String>();
		if (files != null)
		{
			for (File file : files)
			{
				// Only files count, not subfolders, and they are matched by name alone.
				if (file.isFile() && wildcardMatch(pattern, file.getName()))
				{
					result.add(file.getPath());
				}
			}
		}
		// Sorted by full path text so the order does not depend on the file system.
		java.util.Collections.sort(result);
		return result.toArray(new String[0]);
	}

	/**
	 * Creates the file only if it does not exist yet, with the content given (none for null).
	 * Returns the path on success and "" when the file exists or can't be made.
	 */
	public static String tryCreateFile(String content, String path)
	{
		try
		{
			File file = new File(path);
			// createNewFile checks and creates in one step, so a file that already exists is never
			// overwritten.
			if (!file.createNewFile())
			{
				return "";
			}
			if (content != null)
			{
				Files.write(file.toPath(), toBytes(content));
			}
			return path;
		}
		catch (IOException e)
		{
			return "";
		}
	}

	public static String getTempDirectory()
	{
		return System.getProperty("java.io.tmpdir");
	}

	public static String newTempFolder()
	{
		try
		{
			// The folder gets a "parquet" prefix. An IOException is rethrown unchecked.
			return Files.createTempDirectory("parquet").toString();
		}
		catch (IOException e)
		{
			throw new RuntimeWrapperException(e);
		}
	}

	public static String newId()
	{
		return UUID.randomUUID().toString();
	}

	/** A suffix that makes a file name unique: the time and a random part. */
	public static String uniqueSuffix()
	{
		// A millisecond timestamp, '_' and the first 8 characters of a random UUID: 26 characters
		// in all.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new java.util.Date()) + "_" + newId().substring(0, 8);
	}

	public static String getSystemProperty(String name, String fallback)
	{
		return System.getProperty(name, fallback);
	}

	/** Waits on a monitor for some milliseconds; with {@code ignoreInterrupt} an interrupt only ends the wait. */
	public static void sleep(Object monitor, int millis, boolean ignoreInterrupt)
	{
		synchronized (monitor)
		{
			try
			{
				// wait can end before the time is up when the monitor is notified.
				monitor.wait(millis);
			}
			catch (InterruptedException e)
			{
				if (!ignoreInterrupt)
				{
					throw new RuntimeWrapperException(e);
				}
				// With ignoreInterrupt the flag is set again so callers still see the interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	// ---- items ----

	/**
	 * Copies each attribute of one item into another; where the target has it already, its value
	 * is replaced only when {@code overwrite} is set.
	 */
	public static void copyValues(Record from, Record to, boolean overwrite)
	{
		if (from == null)
		{
			// A null source copies nothing.
			return;
		}
		for (int i = 0; i < from.getColumns().size(); i++)
		{
			String name = from.getColumns().get(i);
			// An attribute the target already holds is kept unless overwrite is set.
			if (overwrite || to.indexOf(name) < 0)
			{
				to.set(name, from.getValue(i));
			}
		}
	}

	public static void copyProperties(Record from, Record to, boolean overwrite)
	{
		copyValues(from, to, overwrite);
	}

	/** Applies an op's settings to its options: each setting the options lack is copied in. */
	public static void applySettings(Record settings, Record options, boolean overwrite)
	{
		// Copying a record into itself is skipped.
		if (settings != options)
		{
			copyValues(settings, options, overwrite);
		}
	}

	/** Readies an item for the script it serves: the item carries the script's path as "_path". */
	public static void prepare(String scriptPath, Record item, boolean overwrite)
	{
		// An existing "_path" is kept unless overwrite is set.
		if (overwrite || item.get("_path") == null)
		{
			item.set("_path", scriptPath);
		}
	}

	/** Makes sure an item carries the attributes of the call it belongs to. */
	public static void checkRecord(Record call, Record item, boolean overwrite)
	{
		copyValues(call, item, overwrite);
	}

	// ---- errors ----

	public static String errorMessage(Throwable error)
	{
		return ArchiveException.messageOf(error);
	}

	public static String messageOf(Throwable error)
	{
		return errorMessage(error);
	}

	public static String getMessage(Throwable error)
	{
		return errorMessage(error);
	}

	public static String getErrorMessage(Throwable error)
	{
		return errorMessage(error);
	}

	public static String getExceptionMessage(Throwable error)
	{
		return errorMessage(error);
	}

	/** The message of an error followed by the messages of its causes. */
	public static String describe(Throwable error)
	{
		return ArchiveException.describe(error);
	}

	/** The error itself or its first cause of the given class, or null. */
	public static <T extends Throwable> T findCause(Throwable error, Class<T> type)
	{
		// A cause that points to itself ends the walk instead of looping forever.
		for (Throwable cause = error; cause != null; cause = cause.getCause() == cause ? null : cause.getCause())
		{
			if (type.isInstance(cause))
			{
				return type.cast(cause);
			}
		}
		return null;
	}
}
