package TelveTra;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the property grid, shown in the name column by the tree. A row that holds rows is a
 * group heading (RowTypes.ShadedRow); properties are FixedName rows, whose value is edited, and
 * EditableName rows, whose name is edited.
 */
abstract class PropertyNameCell {
	final List<PropertyNameCell> rows = new ArrayList<PropertyNameCell>();

	/** The value column's content; null for a heading. */
	abstract Object getValue();

	abstract void setValue(Object value);

	/** The values the value may take, or null where any text goes. */
	String[] getChoices() {
		return null;
	}

	/** A property row whose name is fixed and whose value is edited. */
	static class FixedName extends PropertyNameCell {
		final String label;
		final String description;
		private final String[] choices;
		private Object value;

		FixedName(String label, Object value, String[] choices, String description) {
			this.label = label;
			this.value = value;
			this.choices = choices != null && choices.length > 0 ? choices : null;
			this.description = description;
		}

		@Override
		Object getValue() {
			return value;
		}

		@Override
		void setValue(Object value) {
			this.value = value;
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

	/** A property row whose name is typed in; its value is kept but not edited in the grid. */
	static class EditableName extends PropertyNameCell {
		String text;
		private Object value;

		EditableName(String text, Object value) {
			this.text = text;
			this.value = value;
		}

		@Override
		Object getValue() {
			return value;
		}

		@Override
		void setValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
