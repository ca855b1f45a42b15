package TelveTra;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Writes rows into a compressed parquet file using the internal writer.
 *
 */
public class CompressedWriter {

	private AdaptiveBatchWriter recordWriter;

	private PageCodecRegistry columnChunkWriter;

	public final static CodecSpec defaultCodec = new CodecSpec(null, "UNCOMPRESSED", "");

	/**
	 * The file is opened and started before the compressor is looked up, so a codec failure can
	 * occur after the file has been created.
	 */
	public CompressedWriter(String fileName, ParquetWriter.WriteMode writerMode, RowWriterBase recordApi,
							CodecSpec codecSpec, int blockSize, boolean persistStats,
							Configuration conf, int maxPageSize, final WriterConfig config) throws Exception {
		// prepare schema
		RowWriterBase.WriterPlan plan = recordApi.createContext(conf);
		DictionaryPageIndex schema = plan.getSchema();
		
		ParquetWriter writer = new ParquetWriter(conf, schema, fileName, writerMode, blockSize, maxPageSize);
		writer.start();

		columnChunkWriter = new PageCodecRegistry(conf,config.getCodecSettings());
		PageCodecRegistry.PageCompressor compressor = columnChunkWriter.getCompressor(codecSpec);
		recordWriter = new AdaptiveBatchWriter(writer, recordApi, schema, plan.getMetadata(),
				blockSize, compressor, persistStats, config);
	}

	public CompressedWriter(String fileName, RowWriterBase recordApi, CodecSpec codecSpec, int blockSize, int maxPageSize, boolean oldStyleTree, boolean persistStats) throws Exception {
		// The maxPageSize value is also used as the batch size.
		this(fileName, recordApi, codecSpec, blockSize, maxPageSize, maxPageSize, oldStyleTree, persistStats);
	}

	public CompressedWriter(String fileName, RowWriterBase recordApi, CodecSpec codecSpec, int blockSize, int maxPageSize, int batchSize, boolean oldStyleTree, boolean persistStats) throws Exception {
		// The writer version defaults to "v1".
		this(fileName, recordApi, codecSpec, blockSize, maxPageSize, batchSize, oldStyleTree, persistStats, "v1");
	}

	public CompressedWriter(String fileName, RowWriterBase recordApi, CodecSpec codecSpec, int blockSize, int maxPageSize, int batchSize, boolean oldStyleTree, boolean persistStats, String writerVersion) throws Exception {
		this(fileName, recordApi, codecSpec, blockSize, maxPageSize, batchSize, oldStyleTree, persistStats, writerVersion, new Configuration());
	}

	public CompressedWriter(String fileName, RowWriterBase recordApi, CodecSpec codecSpec, int blockSize, int maxPageSize, int batchSize, boolean oldStyleTree, boolean persistStats, String writerVersion, Configuration conf) throws Exception {
		// These overloads default to creating a new file.
		this(fileName, ParquetWriter.WriteMode.CREATE, recordApi, codecSpec, blockSize, maxPageSize, batchSize, oldStyleTree, persistStats, writerVersion, conf);
	}

			/**
             * Writer API, creates a parquet file with the schema of the given row writer and the given compression
             * @param fileName - parquet file name
             * @param writerMode - file writer mode
             * @param recordApi - transforms user data (entries) into rows the writer can consume
             * @param codecSpec - compression kind
             * @param blockSize - parquet block size
             * @param maxPageSize - maximum page size
             * @param batchSize - batch size used for writing
             * @param oldStyleTree - passed to the writer configuration
             * @param persistStats - passed to the record writer
             * @param writerVersion - Parquet writer version
             * @param conf - configuration
             * @throws Exception
             */
    			public CompressedWriter(String fileName, ParquetWriter.WriteMode writerMode, RowWriterBase recordApi, CodecSpec codecSpec, int blockSize,
    			                        int maxPageSize, int batchSize, boolean oldStyleTree, boolean persistStats,
    			                        String writerVersion, Configuration conf) throws Exception {
    		// maxPageSize is passed as 0 here; the real page size travels only through the
    		// WriterConfig.
    		this(fileName, writerMode, recordApi, codecSpec, blockSize, persistStats, conf, 0,
    				new WriterConfig.WriterConfigBuilder().withMaxPageSize(maxPageSize).withBatchSize(batchSize).withOldStyleTree(oldStyleTree).withWriterVersion(writerVersion).build());
    	}

    	/**
    	 * Any failure is rewrapped as an IOException that keeps only the message; the cause and
    	 * stack trace are dropped.
    	 */
    	public void writeRows(ArrayList<Object> readData) throws Exception {
		try {
			recordWriter.writeBatch(readData);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Completes the file through the batch writer, with errors rewrapped the same way as in
	 * writeRows.
	 */
	public void close() throws IOException {
		try {
			recordWriter.finish();
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
}
