/*
 * Writes rows of a flat schema column by column through one ChunkWriter per column, taken from the
 * store. The boolean flags inRow, field and written enforce the call order startRow, then
 * startField, one add call and endField for each field, then endRow. A column that gets no value
 * in a row gets a null at endRow.
 */
package TelveTra;

import java.util.ArrayList;

/**
 * Takes the fields of one row at a time (startRow, then startField/add.../endField for each value
 * present, then endRow) and writes them to the columns of a flat schema; a field not given in a
 * row is written as null. With validation on, each value is checked against its column's type.
 */
public class ColumnWriter {
    private final ArrayList<ColumnDescriptor2> columns;
    private final ChunkWriter[] writers;
    private final boolean[] written;
    private final boolean validating;
    /**
     * Index of the open field, or -1 between fields. The add methods, endField and endRow all
     * check it.
     */
    private int field = -1;
    private boolean inRow;

    public ColumnWriter(DictionaryPageIndex schema, ChunkStore store, boolean validating) throws ProcessingException {
        this.columns = schema.getColumns();
        // Columns and top-level fields only match one to one when no field is a group.
        if (columns.size() != schema.getFields().size()) {
            throw new ProcessingException("", "Only flat schemas can be written; " + schema.getName() + " has nested groups.");
        }
        this.writers = new ChunkWriter[columns.size()];
        for (int i = 0; i < writers.length; i++) {
            // A repeated column is refused here, which lets every write pass repetition level 0.
            if (columns.get(i).getMaxRepetitionLevel() != 0) {
                throw new ProcessingException("", "Repeated column " + columns.get(i) + " can't be written.");
            }
            writers[i] = store.get(columns.get(i));
        }
        this.written = new boolean[columns.size()];
        this.validating = validating;
    }

    public void startRow() throws ProcessingException {
        if (inRow) {
            throw new ProcessingException("", "A row was started before the last one ended.");
        }
        inRow = true;
        // Cleared for each row so that endRow knows which columns still need a null, and
        // startField can catch a field given twice.
        java.util.Arrays.fill(written, false);
    }

    public void startField(String name, int index) throws ProcessingException {
        if (!inRow || field != -1) {
            throw new ProcessingException("", "Field " + name + " started outside a row or inside another field.");
        }
        // The index must point at a column of the same name, so a mismatched pair can't put a
        // value into the wrong column.
        if (index < 0 || index >= columns.size() || !columns.get(index).getName().equals(name)) {
            throw new ProcessingException("", "The schema has no field " + name + " at index " + index + ".");
        }
        if (written[index]) {
            throw new ProcessingException("", "Field " + name + " was given twice in one row.");
        }
        field = index;
    }

    private ChunkWriter current(String type) throws ProcessingException {
        if (field == -1) {
            throw new ProcessingException("", "A value was added outside a field.");
        }
        ColumnDescriptor2 column = columns.get(field);
        // With validation on, a BYTE_ARRAY value is also accepted by FIXED_LEN_BYTE_ARRAY and
        // INT96 columns; any other type mismatch fails before anything is written.
        if (validating && !column.getTypeName().equals(type)
                && !("BYTE_ARRAY".equals(type) && ("FIXED_LEN_BYTE_ARRAY".equals(column.getTypeName()) || "INT96".equals(column.getTypeName())))) {
            throw new ProcessingException("", "Column " + column + " does not take " + type + " values.");
        }
        written[field] = true;
        return writers[field];
    }

    private int level() {
        // A present value is written at the column's full definition level. For example, an
        // optional top-level column has level 1, against 0 for the null that endRow writes.
        return columns.get(field).getMaxDefinitionLevel();
    }

    public void addInteger(int value) throws Exception {
        current("INT32").writeInt(value, 0, level());
    }

    public void addLong(long value) throws Exception {
        current("INT64").writeLong(value, 0, level());
    }

    public void addFloat(float value) throws Exception {
        current("FLOAT").writeFloat(value, 0, level());
    }

    public void addDouble(double value) throws Exception {
        current("DOUBLE").writeDouble(value, 0, level());
    }

    public void addBoolean(boolean value) throws Exception {
        current("BOOLEAN").writeBoolean(value, 0, level());
    }

    public void addBinary(ValueBinary value) throws Exception {
        if (value == null) {
            throw new ProcessingException("", "A binary value can't be null; leave the field out instead.");
        }
        current("BYTE_ARRAY").writeBinary(value, 0, level());
    }

    public void endField(String name, int index) throws ProcessingException {
        // Fails when index is not the open field, or when no add call wrote to it.
        if (field != index || !written[index]) {
            throw new ProcessingException("", "Field " + name + " ended without a value.");
        }
        field = -1;
    }

    /** Writes a null into every column no value was given for. */
    public void endRow() throws Exception {
        if (!inRow || field != -1) {
            throw new ProcessingException("", "A row ended outside a row or inside a field.");
        }
        for (int i = 0; i < written.length; i++) {
            if (!written[i]) {
                // The null goes in with both levels 0.
                writers[i].writeNull(0, 0);
            }
        }
        inRow = false;
    }
}
