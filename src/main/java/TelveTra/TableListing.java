/*
 * Lists the included fields from the source as items, using each field's name for both of the
 * item's values.
 */
package TelveTra;

public class TableListing implements ListingProvider {
  @Override
  public ItemList listTables(ResolveContext context, FieldSource source) throws Exception {
    ItemList itemList = new ItemList();
    for (FieldDefinition field : source.fields(context)) {
      String name = field.getName();
      if (field.isIncluded()) {
        itemList.add(new NameItem(name, name));
      }
    }
    return itemList;
  }
}
