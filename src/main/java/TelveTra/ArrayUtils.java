/*
 * Static helpers for comparing, hashing and printing arrays, copying bytes, building lists, and
 * translating between integer SQL type codes and Parquet type names. sqlTypeOf turns a type name
 * into a code, parquetTypeOf turns a code into a physical Parquet type, and buildMessageSchema
 * joins these into message schema text that SchemaParser then parses. parquetLogicalType and the
 * list and map checks work on type names read from schema elements.
 */
package TelveTra;

import java.util.ArrayList;

public class ArrayUtils {
	/**
	 * Counts leading positions where both elements are non-null and equal, so a null on either
	 * side ends the count, even two nulls. Example: [a, b, c] against [a, b, d] returns 2.
	 */
	public static int commonPrefixLength(Object[] v1, Object[] v2) {
		int common = 0;
		for (int i = 0, size = Math.min(v1.length, v2.length); i < size; i++) {
			Object c1 = v1[i];
			Object c2 = v2[i];
			if (c1 == null || c2 == null || !c1.equals(c2)) {
				break;
			}
			common++;
		}

		return common;
	}

	/**
	 * Copies up to length bytes from the source's backing array, from its position up to its
	 * limit, and returns the count. Returns -1 rather than 0 when no bytes remain or length is 0,
	 * and nothing here advances the source position.
	 */
	public static int copyBuffer(ByteSource buf, byte[] target, int offset, int length) {
		int idx = buf.getPosition();
		int available = buf.getLimit() - idx;

		int actual = Math.min(available, length);
		if (actual == 0) {
			return -1;
		}

		System.arraycopy(buf.getBuffer(), idx, target, offset, actual);
		return actual;
	}

	/**
	 * Gives text such as [a, b], "null" for a null array and [] for an empty one; the loop has no
	 * exit test and ends only at the return on the last index.
	 */
	public static String arrayToString(Object[] array) {
		if (array == null) {
			return "null";
		}

		int iMax = array.length - 1;
		if (iMax == -1) {
			return "[]";
		}

		StringBuilder b = new StringBuilder();
		b.append('[');
		for (int i = 0;; i++) {
			b.append(array[i]);
			if (i == iMax) {
				return b.append(']').toString();
			}
			b.append(", ");
		}
	}

	/**
	 * Same layout for bytes, each appended as a signed decimal, so {-1, 2} prints as [-1, 2].
	 */
	public static String bytesToString(byte[] array) {
		if (array == null) {
			return "null";
		}

		int iMax = array.length - 1;
		if (iMax == -1) {
			return "[]";
		}

		StringBuilder b = new StringBuilder();
		b.append('[');
		for (int i = 0;; i++) {
			b.append(array[i]);
			if (i == iMax) {
				return b.append(']').toString();
			}
			b.append(", ");
		}
	}

	/**
	 * Returns a new array of to - from bytes; when to runs past the source end only the available
	 * bytes are copied and the rest stay zero. Example: a 4-byte source with from 2 and to 6
	 * yields 4 bytes, the last 2 zero.
	 */
	public static byte[] copyRange(byte[] source, int from, int to) {
		int len = to - from;

		if (len < 0) {
			throw new IllegalArgumentException(from + " > " + to);
		}

		byte[] buf = new byte[len];
		System.arraycopy(source, from, buf, 0, Math.min(source.length - from, len));
		return buf;
	}

	public static <T> ArrayList<T> singletonList(T o) {
		ArrayList<T> ret = new ArrayList<T>();
		ret.add(o);
		return ret;
	}

	public static <T> ArrayList<T> asList(T[] a) {
	    int n = a.length;
	    ArrayList<T> l = new ArrayList<T>(n);
	    for (int i = 0; i < n; i++)
	      l.add(a[i]);
	    return l;
	}

	/**
	 * Starts at 1 and folds each element as 31 * result + hash, with null elements adding 0.
	 * Example: [null] gives 31, and a null array gives 0.
	 */
	public static int arrayHashCode(Object[] a) {
		if (a == null) {
			return 0;
		}

		int result = 1;
		for (Object element : a) {
			result = 31 * result + (element == null ? 0 : element.hashCode());
		}

		return result;
	}

	public static boolean arrayEquals(Object[] a1, Object[] a2) {
		if (a1 == a2) {
			return true;
		}

		if (a1 == null || a2 == null) {
			return false;
		}

		int length = a1.length;
		if (a2.length != length) {
			return false;
		}

		for (int i = 0; i < length; i++) {
			Object o1 = a1[i];
			Object o2 = a2[i];
			if (!(o1 == null ? o2 == null : o1.equals(o2))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Each column becomes an optional entry with (UTF8) added for code 12, (DATE) for 91 and
	 * (TIMESTAMP_MILLIS) for 93. Example: column id with code 4 gives message m { optional INT32
	 * id; }. The whitespace error is raised inside the try, so it too comes out wrapped in
	 * EvaluationException.
	 */
	public static DictionaryPageIndex buildMessageSchema(ColumnInfo2[] columns) throws Exception {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("message m {");
			for (ColumnInfo2 ci : columns) {
				String name = ci.getName();
				if (name.contains(" ")) {
					throw ErrorMessages3.error("The column '{0}' should not contain whitespace.",
							new Object[] { name });
				}

				String pq = ArrayUtils.parquetTypeOf(ci.getDataType());
				sb.append(" optional ");
				sb.append(pq);
				sb.append(" ").append(name);

				if (ci.getDataType() == 12) {
					sb.append(" (UTF8)");
				}
				if (ci.getDataType() == 91) {
					sb.append(" (DATE)");
				} else if (ci.getDataType() == 93) {
					sb.append(" (TIMESTAMP_MILLIS)");
				}

				sb.append(";");
			}
			sb.append(" }");

			SchemaParser reader = new SchemaParser();
			return reader.parse(sb.toString());
		} catch (Exception e) {
			throw new EvaluationException(e);
		}
	}

	/**
	 * Matches names case-insensitively; DECIMAL and NUMBER both give 3, INT and INTEGER both give
	 * 4, and any unlisted name gives -99.
	 */
	public static int sqlTypeOf(String pq) {
		if (StringUtils2.equalsIgnoreCase("BINARY", pq)) {
			return -2;
		} else if (StringUtils2.equalsIgnoreCase("VARBINARY", pq)) {
			return -3;
		} else if (StringUtils2.equalsIgnoreCase("LONGVARBINARY", pq)) {
			return -4;
		} else if (StringUtils2.equalsIgnoreCase("BLOB", pq)) {
			return 2004;
		} else if (StringUtils2.equalsIgnoreCase("DATE", pq)) {
			return 91;
		} else if (StringUtils2.equalsIgnoreCase("TIMESTAMP", pq)) {
			return 93;
		} else if (StringUtils2.equalsIgnoreCase("DECIMAL", pq)) {
			return 3;
		} else if (StringUtils2.equalsIgnoreCase("DOUBLE", pq)) {
			return 8;
		} else if (StringUtils2.equalsIgnoreCase("TINYINT", pq)) {
			return -6;
		} else if (StringUtils2.equalsIgnoreCase("SMALLINT", pq)) {
			return 5;
		} else if (StringUtils2.equalsIgnoreCase("INTEGER", pq) || StringUtils2.equalsIgnoreCase("INT", pq)) {
			return 4;
		} else if (StringUtils2.equalsIgnoreCase("NUMBER", pq)) {
			return 3;
		} else if (StringUtils2.equalsIgnoreCase("BIGINT", pq)) {
			return -5;
		} else if (StringUtils2.equalsIgnoreCase("FLOAT", pq)) {
			return 6;
		} else if (StringUtils2.equalsIgnoreCase("VARCHAR", pq)) {
			return 12;
		} else if (StringUtils2.equalsIgnoreCase("TIME", pq)) {
			return 92;
		} else if (StringUtils2.equalsIgnoreCase("JAVA_OBJECT", pq)) {
			return 2000;
		} else if (StringUtils2.equalsIgnoreCase("NUMERIC", pq)) {
			return 2;
		}

		return -99;
	}

	/**
	 * Codes without a case, such as 12 from VARCHAR or 3 from DECIMAL, fall back to BINARY, while
	 * 91 and 93 become INT32 and INT64, the types that carry the DATE and TIMESTAMP_MILLIS
	 * annotations added in buildMessageSchema.
	 */
	public static String parquetTypeOf(int sqlType) {
		switch (sqlType) {
			case -6:
			case 2:
			case 4:
			case 5:
			case 91:
				return "INT32";
			case -5:
			case 93:
				return "INT64";
			case -2:
				return "BYTE_ARRAY";
			case 16:
				return "BOOLEAN";
			case 6:
			case 7:
				return "FLOAT";
			case 8:
				return "DOUBLE";
		}

		return "BINARY";
	}

	/**
	 * Starts from the value StringUtils2.coalesce picks from pt and lt; INT96 and both timestamp
	 * names, in any case, become DateTime, and other values pass through unchanged.
	 */
	public static String parquetLogicalType(String pt, String lt) {
		String rawType = StringUtils2.coalesce(pt, lt);

		if (StringUtils2.equalsIgnoreCase(rawType, "INT96") ||
				StringUtils2.equalsIgnoreCase(rawType, "TIMESTAMP_MICROS") ||
				StringUtils2.equalsIgnoreCase(rawType, "TIMESTAMP_MILLIS")) {
			return "DateTime";
		}

		return rawType;
	}

	public static boolean isListField(SchemaElement schema) {
		String convertedType = schema.convertedType;
		return ArrayUtils.isListType(convertedType);
	}

	public static boolean isListType(String convertedType) {
		return StringUtils2.equalsIgnoreCase(convertedType, "list");
	}

	public static boolean isMapField(SchemaElement schema) {
		String convertedType = schema.convertedType;
		return StringUtils2.equalsIgnoreCase(convertedType, "map");
	}
}
