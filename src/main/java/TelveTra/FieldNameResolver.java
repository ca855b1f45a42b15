/*
 * Returns one NameItem per included job column, in column order, passing the column name as both
 * arguments; excluded columns are dropped.
 */
package TelveTra;

public class FieldNameResolver implements FieldResolver
{
  @Override
  public CloneableList<LeafNode> collectFieldNames(ResolveContext resolveContext, JobBase job) throws Exception
  {
    CloneableList<LeafNode> result = new CloneableList<LeafNode>();
    for (ColumnInfo2 column : job.getColumns(resolveContext))
    {
      String name = column.getName();

      if (column.isIncluded())
        result.add(new NameItem(name, name));
    }

    return result;
  }
}
