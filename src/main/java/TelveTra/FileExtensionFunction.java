/*
 * Returns the extension of a path's file name, including the leading dot, taken after the last
 * dot; an empty path or a name without a dot yields "". Example: "archive.tar.gz" gives ".gz".
 */
package TelveTra;

public class FileExtensionFunction extends ScalarFunctionBase implements ScalarFunction {

    public FileExtensionFunction() {
    }

    @Override
    public String evaluate(String filePath, String[] arguments)
            throws ProcessingException {
        if (StringUtils2.isEmpty(filePath)) {
            return "";
        }

        String baseName = new FileNameFunction().evaluate(filePath, null);
        int pos = baseName.lastIndexOf('.');
        if (pos < 0) {
            return "";
        }
        return baseName.substring(pos);
    }
}
