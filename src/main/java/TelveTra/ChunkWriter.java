package TelveTra;

/**
 * Takes the values of one column with their repetition and definition levels; a null has only
 * levels.
 */
public interface ChunkWriter {
    /**
     * Every write adds one pair of levels. In Parquet a repetition level of 0 starts a new record.
     */
    void writeInt(int value, int repetitionLevel, int definitionLevel) throws Exception;

    void writeLong(long value, int repetitionLevel, int definitionLevel) throws Exception;

    void writeFloat(float value, int repetitionLevel, int definitionLevel) throws Exception;

    void writeDouble(double value, int repetitionLevel, int definitionLevel) throws Exception;

    void writeBoolean(boolean value, int repetitionLevel, int definitionLevel) throws Exception;

    void writeBinary(ValueBinary value, int repetitionLevel, int definitionLevel) throws Exception;

    /**
     * Adds levels without a value.
     */
    void writeNull(int repetitionLevel, int definitionLevel) throws Exception;
}
