package TelveTra;

/**
 * Settings of a file being written: page size, rows per page, whether dictionaries are used and
 * the writer version, which picks the values writers ("v1": plain and dictionary encodings,
 * "v2": delta and RLE dictionary encodings). Made with WriterConfigBuilder.
 */
public class WriterConfig {
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final int DEFAULT_PAGE_SIZE = 1024 * 1024;

    private final int pageSize;
    private final int batchSize;
    private final boolean dictionaryEnabled;
    private final String writerVersion;
    private final ColumnValuesFactory v1Factory;
    private final ColumnReaderProvider v2Factory;

    private WriterConfig(int pageSize, int batchSize, boolean dictionaryEnabled, String writerVersion) {
        this.pageSize = pageSize;
        this.batchSize = batchSize;
        this.dictionaryEnabled = dictionaryEnabled;
        this.writerVersion = writerVersion;
        // Exactly one factory is made, chosen by version. The other stays null, which
        // newValuesWriter relies on to choose.
        if (isVersion2()) {
            v1Factory = null;
            v2Factory = new ParquetTypeReaderFactory();
            // The factory gets this before the constructor ends. Only the settings assigned above
            // are in place by then.
            v2Factory.setConfig(this);
        } else {
            v2Factory = null;
            v1Factory = new ColumnReaderFactory();
            v1Factory.configure(this);
        }
    }

    /**
     * The first size of a buffer that grows to targetCapacity in about targetSlabs doublings,
     * and at least minSlabSize.
     */
    public static int slabSize(int minSlabSize, int targetCapacity, int targetSlabs) {
        // For example, slabSize(64, 1048576, 10) = max(64, 1048576 / 1024) = 1024. A 32768-byte
        // page gives 32768 / 1024 = 32, so 64.
        return Math.max(minSlabSize, (int) (targetCapacity / Math.pow(2, targetSlabs)));
    }

    private boolean isVersion2() {
        // "v2" in any case and exactly "2.0" are version 2. Everything else, "v1" and "1.0"
        // included, is version 1.
        return "v2".equalsIgnoreCase(writerVersion) || "2.0".equals(writerVersion);
    }

    /** The page size threshold: a page is written once its buffers reach it. */
    public int getPageSize() {
        return pageSize;
    }

    public int getBufferSize() {
        return getPageSize();
    }

    /** The first capacity of a page buffer. */
    public int getInitialCapacity() {
        return slabSize(64, pageSize, 10);
    }

    /** The size the codec registry starts its compression buffer with. */
    public int getCodecSettings() {
        return pageSize;
    }

    /** A dictionary that grows past this many bytes is given up for plain values. */
    public int getDictionaryPageSize() {
        return pageSize;
    }

    public boolean isDictionaryEnabled() {
        return dictionaryEnabled;
    }

    /** The most values one page holds, whatever their size. */
    public int getBatchSize() {
        return batchSize;
    }

    /** A new values writer for the column, from the factory of the writer version. */
    public ValuesWriter newValuesWriter(ColumnDescriptor2 descriptor) {
        if (v2Factory != null) {
            return (ValuesWriter) v2Factory.createReader(descriptor);
        }
        // v1Factory is set whenever v2Factory is null, so one of the two branches always applies.
        return (ValuesWriter) v1Factory.create(descriptor);
    }

    public static class WriterConfigBuilder {
        private int pageSize = DEFAULT_PAGE_SIZE;
        /**
         * Defaults: 1 MiB pages, 20000 values a page, dictionaries on, version 1.
         */
        private int batchSize = 20000;
        private boolean dictionaryEnabled = true;
        private String writerVersion = "v1";

        public WriterConfigBuilder withMaxPageSize(int pageSize) {
            // Zero and negative sizes are refused before they can reach build.
            if (pageSize <= 0) {
                throw new IllegalArgumentException("The page size must be positive, not " + pageSize);
            }
            this.pageSize = pageSize;
            return this;
        }

        public WriterConfigBuilder withBatchSize(int batchSize) {
            if (batchSize <= 0) {
                throw new IllegalArgumentException("The batch size must be positive, not " + batchSize);
            }
            this.batchSize = batchSize;
            return this;
        }

        /** Whether columns are dictionary encoded (the EnableDictionary connection property). */
        public WriterConfigBuilder withOldStyleTree(boolean dictionaryEnabled) {
            this.dictionaryEnabled = dictionaryEnabled;
            return this;
        }

        public WriterConfigBuilder withWriterVersion(String writerVersion) {
            // The accepted spellings are the ones isVersion2 tells apart; a null version fails
            // here.
            if (!"v1".equalsIgnoreCase(writerVersion) && !"1.0".equals(writerVersion)
                    && !"v2".equalsIgnoreCase(writerVersion) && !"2.0".equals(writerVersion)) {
                throw new IllegalArgumentException("Unknown Parquet writer version '" + writerVersion + "'");
            }
            this.writerVersion = writerVersion;
            return this;
        }

        public WriterConfig build() {
            return new WriterConfig(pageSize, batchSize, dictionaryEnabled, writerVersion);
        }
    }
}
