package TelveTra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How many pages of a column chunk use each encoding, dictionary pages and data pages apart.
 * addDictionaryEncoding counts the encoding of a dictionary page and addDataEncodings those of
 * the data pages.
 */
public class EncodingStats {
    /**
     * Count of pages per encoding; LinkedHashMap keeps the order encodings were first seen.
     */
    private final Map<QueryBackend, Integer> dictionaryPages;
    private final Map<QueryBackend, Integer> dataPages;
    private final boolean v2Pages;

    private EncodingStats(Map<QueryBackend, Integer> dictionaryPages, Map<QueryBackend, Integer> dataPages, boolean v2Pages) {
        this.dictionaryPages = dictionaryPages;
        this.dataPages = dataPages;
        this.v2Pages = v2Pages;
    }

    /**
     * The map itself is returned, not a copy.
     */
    public Map<QueryBackend, Integer> getDictionaryPages() {
        return dictionaryPages;
    }

    public Map<QueryBackend, Integer> getDataPages() {
        return dataPages;
    }

    public boolean hasDictionaryPages() {
        // True as soon as one dictionary page was counted.
        return !dictionaryPages.isEmpty();
    }

    /** Whether the pages were written without level encodings (data page format 2). */
    public boolean usesV2Pages() {
        return v2Pages;
    }

    public static class Builder {
        private final Map<QueryBackend, Integer> dictionaryPages = new LinkedHashMap<QueryBackend, Integer>();
        private final Map<QueryBackend, Integer> dataPages = new LinkedHashMap<QueryBackend, Integer>();
        private boolean v2Pages;

        /**
         * Resets everything, so one builder can serve chunk after chunk.
         */
        public void clear() {
            dictionaryPages.clear();
            dataPages.clear();
            v2Pages = false;
        }

        /** Counts the encoding of a dictionary page. */
        public void addDictionaryEncoding(QueryBackend encoding) {
            // The first page of an encoding gives 1, each later one adds 1.
            dictionaryPages.merge(encoding, 1, Integer::sum);
        }

        /** Counts the encodings of the data pages of a chunk. */
        public void addDataEncodings(List<QueryBackend> encodings) {
            // Each list element counts once, so an encoding listed twice counts twice.
            for (QueryBackend encoding : encodings) {
                dataPages.merge(encoding, 1, Integer::sum);
            }
        }

        /**
         * Only clear() sets this back to false.
         */
        public void markNoLevelEncodings() {
            v2Pages = true;
        }

        /**
         * Copies the maps, so adds or clear() after build leave the built stats unchanged.
         */
        public EncodingStats build() {
            return new EncodingStats(new LinkedHashMap<QueryBackend, Integer>(dictionaryPages),
                    new LinkedHashMap<QueryBackend, Integer>(dataPages), v2Pages);
        }
    }
}
