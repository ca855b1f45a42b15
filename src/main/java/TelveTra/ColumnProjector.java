/*
 * Matches a requested schema against a file schema and builds a SchemaProjection tree. Each
 * requested field that also exists in the file group is checked for repetition and type
 * compatibility. Primitives become ColumnNodes added both to their group and to a flat column
 * list, and groups become NodeLists that are recursed into. currentGroup, fieldIndex and fileField
 * are shared across the recursion, so projectPrimitive and projectNestedGroup depend on
 * projectGroup setting them just before the call. project passes the same schema as both the file
 * and the requested schema.
 */
package TelveTra;

import java.util.ArrayList;

public class ColumnProjector {

	private ArrayList<ColumnNode> columns = new ArrayList<ColumnNode>();
	private NodeList currentGroup;
	private int fieldIndex;
	private DictionaryEntry fileField;
	private boolean strict;

	public ColumnProjector() {
	  
	}
	
	public ColumnProjector(boolean strict) {
	  this.strict = strict;
	}
	
	public SchemaProjection project(final DictionaryPageIndex schema) throws Exception {
		return projectInternal(schema, schema);
	}
	
	private SchemaProjection projectInternal(final DictionaryPageIndex fileSchema, final DictionaryPageIndex requestedSchema) throws Exception {
		final SchemaProjection projection = new SchemaProjection(fileSchema);
		// Reset on each projection so that columns from an earlier call do not carry over.
		columns = new ArrayList<ColumnNode>();
		projectGroup(projection, requestedSchema, fileSchema);
		projection.complete();
		projection.setColumns(columns);
		return projection;
	}

	private void projectGroup(final NodeList group, 
			final GroupType requestedGroup, final GroupType fileGroup) throws Exception {
		// Saves the parent group so it can be restored once recursion into a child group returns.
		final NodeList rgrp = currentGroup;
		currentGroup = group;
		for (DictionaryEntry node : requestedGroup.getFields()) {
			// Requested fields that are missing from the file are skipped rather than rejected.
			if (fileGroup.containsField(node.getName())) {
				fieldIndex = fileGroup.getFieldIndex(node.getName());
				fileField = fileGroup.getField(fieldIndex);
				if (fileField.getRepetition().isIncompatibleWith(node.getRepetition())) {
					throw new Exception("The requested schema is not compatible with the file schema. incompatible types: "
							+ fileField.getName() + " != " + node.getName());
				}
				if (node instanceof FieldSpec) {
					projectPrimitive((FieldSpec)node);
				}
				if (node instanceof GroupType) {
					projectNestedGroup((GroupType)node);
				}
			}
		}
		currentGroup = rgrp;
	}
	
	private void projectPrimitive(final FieldSpec primitiveType) throws Exception {
        if (!fileField.isPrimitive() || fileField.asPrimitive().getTypeName() != primitiveType.getTypeName()) {
          throw new Exception("The requested schema is not compatible with the file schema. incompatible types: "
              + fileField.getName() + " != " + primitiveType.getName());
        }
        // The last argument is the column's position in the flat list, read before the add, so the
        // first column gets 0, the next 1, and so on.
        ColumnNode column = new ColumnNode(primitiveType, currentGroup, fieldIndex, columns.size());
        currentGroup.add(column);
        columns.add(column);
	}

	private void projectNestedGroup(final GroupType myGroupType) throws Exception {
        if (fileField.isPrimitive()) {
          throw new Exception("The requested schema is not compatible with the file schema. incompatible types: "
              + fileField.getName() + " != " + myGroupType.getName());
        }
        NodeList childGrp = new NodeList(myGroupType, currentGroup, fieldIndex);
        currentGroup.add(childGrp);
        projectGroup(childGrp, myGroupType, fileField.asGroup());
	}
}
