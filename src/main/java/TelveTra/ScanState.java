/*
 * Holds named text and scalar settings for a scan. Each text value lives in its own TextBuffer2,
 * created once in the constructor and kept for the object's life; setters write into that buffer,
 * getters read from it, and reset clears the buffers and zeroes the scalars without replacing
 * them. The constructor, reset and copyFrom together cover every field, so a new field needs all
 * three updated. clone copies field references only, so a clone shares its text buffers with the
 * source, while copyFrom copies values.
 */
package TelveTra;

public class ScanState implements Cloneable {
	/**
	 * Text-valued settings; each buffer belongs to this object and must never be null, because
	 * reset and every text accessor call into it.
	 */
	private TextBuffer2 catalog;
	private TextBuffer2 schema;
	private TextBuffer2 table;
	private TextBuffer2 alias;
	private TextBuffer2 column;
	private TextBuffer2 label;
	private TextBuffer2 index;
	private TextBuffer2 dataType;
	private TextBuffer2 comment;
	private TextBuffer2 defaultValue;
	private TextBuffer2 charset;
	private TextBuffer2 collation;
	private TextBuffer2 engine;
	private TextBuffer2 owner;
	private TextBuffer2 sequence;
	private TextBuffer2 source;
	/**
	 * Scalar settings; reset sets each of them to 0 or false.
	 */
	private int maxRows;
	private boolean strict;
	private TextBuffer2 path;
	private TextBuffer2 prefix;
	private boolean enabled;
	private long timeout;
	private int level;
	private TextBuffer2 query;
	private boolean readOnly;
	private TextBuffer2 filter;
	private int count;
	private TextBuffer2 hint;

	/**
	 * Every buffer must exist before reset runs, since reset clears each one.
	 */
	public ScanState() {
		catalog = new TextBuffer2();
		schema = new TextBuffer2();
		table = new TextBuffer2();
		alias = new TextBuffer2();
		column = new TextBuffer2();
		label = new TextBuffer2();
		index = new TextBuffer2();
		dataType = new TextBuffer2();
		comment = new TextBuffer2();
		defaultValue = new TextBuffer2();
		charset = new TextBuffer2();
		collation = new TextBuffer2();
		engine = new TextBuffer2();
		owner = new TextBuffer2();
		sequence = new TextBuffer2();
		source = new TextBuffer2();
		path = new TextBuffer2();
		prefix = new TextBuffer2();
		query = new TextBuffer2();
		filter = new TextBuffer2();
		hint = new TextBuffer2();

		reset();
	}

	/**
	 * Values are cleared in place, so the buffer objects survive and any clone still sharing them
	 * is cleared as well.
	 */
	public void reset() {
		maxRows = 0;
		strict = false;
		enabled = false;
		timeout = 0;
		level = 0;
		readOnly = false;
		count = 0;
		catalog.clear();
		schema.clear();
		table.clear();
		alias.clear();
		column.clear();
		label.clear();
		index.clear();
		dataType.clear();
		comment.clear();
		defaultValue.clear();
		charset.clear();
		collation.clear();
		engine.clear();
		owner.clear();
		sequence.clear();
		source.clear();
		path.clear();
		prefix.clear();
		query.clear();
		filter.clear();
		hint.clear();
	}

	/**
	 * Text getters return the buffer's current text and setters replace it; the same pattern holds
	 * for every text field below.
	 */
	public String getCatalog() {
		return catalog.getText();
	}

	public void setCatalog(String value) {
		catalog.setText(value);
	}

	public String getSchema() {
		return schema.getText();
	}

	public void setSchema(String value) {
		schema.setText(value);
	}

	public String getTable() {
		return table.getText();
	}

	public void setTable(String value) {
		table.setText(value);
	}

	public String getAlias() {
		return alias.getText();
	}

	public void setAlias(String value) {
		alias.setText(value);
	}

	public String getColumn() {
		return column.getText();
	}

	public void setColumn(String value) {
		column.setText(value);
	}

	public String getLabel() {
		return label.getText();
	}

	public void setLabel(String value) {
		label.setText(value);
	}

	public String getIndex() {
		return index.getText();
	}

	public void setIndex(String value) {
		index.setText(value);
	}

	public String getDataType() {
		return dataType.getText();
	}

	public void setDataType(String value) {
		dataType.setText(value);
	}

	public String getComment() {
		return comment.getText();
	}

	public void setComment(String value) {
		comment.setText(value);
	}

	public String getDefaultValue() {
		return defaultValue.getText();
	}

	public void setDefaultValue(String value) {
		defaultValue.setText(value);
	}

	public String getCharset() {
		return charset.getText();
	}

	public void setCharset(String value) {
		charset.setText(value);
	}

	public String getCollation() {
		return collation.getText();
	}

	public void setCollation(String value) {
		collation.setText(value);
	}

	public String getEngine() {
		return engine.getText();
	}

	public void setEngine(String value) {
		engine.setText(value);
	}

	public String getOwner() {
		return owner.getText();
	}

	public void setOwner(String value) {
		owner.setText(value);
	}

	public String getSequence() {
		return sequence.getText();
	}

	public void setSequence(String value) {
		sequence.setText(value);
	}

	public String getSource() {
		return source.getText();
	}

	public void setSource(String value) {
		source.setText(value);
	}

	/**
	 * Scalar accessors read and write their fields directly, with no range check.
	 */
	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int value) {
		maxRows = value;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean value) {
		strict = value;
	}

	public String getPath() {
		return path.getText();
	}

	public void setPath(String value) {
		path.setText(value);
	}

	public String getPrefix() {
		return prefix.getText();
	}

	public void setPrefix(String value) {
		prefix.setText(value);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long value) {
		timeout = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int value) {
		level = value;
	}

	public String getQuery() {
		return query.getText();
	}

	public void setQuery(String value) {
		query.setText(value);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean value) {
		readOnly = value;
	}

	public String getFilter() {
		return filter.getText();
	}

	public void setFilter(String value) {
		filter.setText(value);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int value) {
		count = value;
	}

	public String getHint() {
		return hint.getText();
	}

	public void setHint(String value) {
		hint.setText(value);
	}

	/**
	 * Object.clone copies all 28 fields as they are: the 7 scalars become independent, but the 21
	 * TextBuffer2 references point at the same buffers, so setCatalog on the clone also changes
	 * the original's catalog.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Copies every field's value through the setters, so this object keeps its own buffers; state
	 * must not be null.
	 */
	public void copyFrom(ScanState state) {
		setCatalog(state.getCatalog());
		setSchema(state.getSchema());
		setTable(state.getTable());
		setAlias(state.getAlias());
		setColumn(state.getColumn());
		setLabel(state.getLabel());
		setIndex(state.getIndex());
		setDataType(state.getDataType());
		setComment(state.getComment());
		setDefaultValue(state.getDefaultValue());
		setCharset(state.getCharset());
		setCollation(state.getCollation());
		setEngine(state.getEngine());
		setOwner(state.getOwner());
		setSequence(state.getSequence());
		setSource(state.getSource());
		setMaxRows(state.getMaxRows());
		setStrict(state.isStrict());
		setPath(state.getPath());
		setPrefix(state.getPrefix());
		setEnabled(state.isEnabled());
		setTimeout(state.getTimeout());
		setLevel(state.getLevel());
		setQuery(state.getQuery());
		setReadOnly(state.isReadOnly());
		setFilter(state.getFilter());
		setCount(state.getCount());
		setHint(state.getHint());
	}

}
