package TelveTra;

/**
 * Row kinds of the property grid besides the property rows of PropertyNameCell.
 */
final class RowTypes {

	private RowTypes() {
	}

	/** A group of rows: drawn on a grey background and never shown as selected. */
	static class ShadedRow extends PropertyNameCell {
		final String title;

		ShadedRow(String title) {
			super(null);
			this.title = title;
		}

		/**
		 * Returns the group itself so several rows can be added in one expression.
		 */
		ShadedRow add(PropertyNameCell row) {
			rows.add(row);
			return this;
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
