/*
 * Returns the last name segment of a path: empty for null or blank input, otherwise File.getName.
 */
package TelveTra;

import java.io.File;

public class FileNameFunction extends ScalarFunctionBase implements ScalarFunction {

	@Override
	public String evaluate(String baseUri, String[] parameters) throws ProcessingException {
		try {
			if (StringUtils2.isNullOrEmpty(baseUri) || StringUtils2.isBlank(baseUri)) {
				return "";
			}
			File file = new File(baseUri);
			return file.getName();
		} catch (Exception e) {
			// The fallback splits at whichever of the last slash or backslash comes later; "." and
			// ".." yield empty, e.g. "a/b.txt" gives "b.txt".
			int windowsSeparatorIndex = baseUri.lastIndexOf("\\");
			int unixSeparatorIndex = baseUri.lastIndexOf("/");
			int pos = Math.max(windowsSeparatorIndex, unixSeparatorIndex);
			String fileName = baseUri;
			if (pos >= 0) {
				fileName = baseUri.substring(pos + 1);
			}

			if (fileName.equals("..") || fileName.equals(".")) {
				return "";
			}
			return fileName;
		}
	}

}
