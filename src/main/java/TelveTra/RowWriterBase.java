package TelveTra;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns the caller's rows into the values of a file's columns: it names the schema (and key/value
 * metadata) of the file in createContext, is handed the column writer in setWriter, and then
 * writes each row through it in writeRow.
 */
public abstract class RowWriterBase {

    /**
     * Called first; setWriter and then writeRow follow, in that order.
     */
    public abstract WriterPlan createContext(Configuration conf) throws Exception;

    public abstract void setWriter(ColumnWriter writer);

    public abstract void writeRow(ArrayList<Object> data) throws Exception;

    /** The schema of the file to write, with the key/value metadata to put in its footer. */
    public static class WriterPlan {
        private final DictionaryPageIndex schema;
        private final HashMap<String, String> metadata;

        public WriterPlan(DictionaryPageIndex schema, HashMap<String, String> metadata) {
            // A plan needs a schema, so getSchema never gives null.
            if (schema == null) {
                throw new IllegalArgumentException("A file needs a schema to be written");
            }
            this.schema = schema;
            // A missing map becomes an empty one, so getMetadata never gives null and the footer
            // has no key/value pairs.
            this.metadata = metadata == null ? new HashMap<String, String>() : metadata;
        }

        public DictionaryPageIndex getSchema() {
            return schema;
        }

        public HashMap<String, String> getMetadata() {
            return metadata;
        }
    }
}
