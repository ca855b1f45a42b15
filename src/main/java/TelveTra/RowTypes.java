package TelveTra;

/**
 * Row kinds of the property grid besides the property rows of PropertyNameCell.
 */
final class RowTypes {

	private RowTypes() {
	}

	/** A group heading: drawn on a grey background, never selected, holding the rows below it. */
	static class ShadedRow extends PropertyNameCell {
		final String title;

		ShadedRow(String title) {
			this.title = title;
		}

		ShadedRow add(PropertyNameCell row) {
			rows.add(row);
			return this;
		}

		@Override
		Object getValue() {
			return null;
		}

		/** A heading has no value; setting one is refused. */
		@Override
		void setValue(Object value) {
			throw new IllegalStateException("The heading '" + title + "' holds no value.");
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
