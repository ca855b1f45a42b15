package TelveTra;

/**
 * Receives the visit of a segment's fields.
 */
interface FieldVisitor {

	void visit(DefaultCapabilities caps, int description, String name, int leads, int start, int trails,
			RenderOptions options);
}
