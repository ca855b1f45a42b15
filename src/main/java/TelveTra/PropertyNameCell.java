package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the property grid, shown in the name column by the tree, with its value. A row that
 * holds rows is a group (RowTypes.ShadedRow); properties are FixedName rows, whose value is
 * edited, and EditableName rows, whose name is edited.
 */
abstract class PropertyNameCell {
	final List<PropertyNameCell> rows = new ArrayList<PropertyNameCell>();
	private Object value;

	PropertyNameCell(Object value) {
		this.value = value;
	}

	/** The value column's content. */
	Object getValue() {
		return value;
	}

	void setValue(Object value) {
		this.value = value;
	}

	/** The values the value may take, or null where any text goes. */
	String[] getChoices() {
		return null;
	}

	/** A property row whose name is fixed and whose value is edited. */
	static class FixedName extends PropertyNameCell {
		final String label;
		final String description;
		private final String[] choices;

		FixedName(String label, Object value, String[] choices, String description) {
			super(value);
			this.label = label;
			this.choices = choices != null && choices.length > 0 ? choices : null;
			this.description = description;
		}

		@Override
		String[] getChoices() {
			return choices;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/** A property row whose name is typed in. */
	static class EditableName extends PropertyNameCell {
		String text;

		EditableName(String text, Object value) {
			super(value);
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
