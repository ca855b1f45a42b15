/*
 * Walks a parsed JSON tree and writes relational rows to the output of an InputConfig. Each row
 * gets a numeric _id, and nested rows also get a parent-key column so they can be joined back. The
 * primary, foreign and root key counters are read from the model's properties at construction (1
 * when absent) and written back by saveCounters, so a later builder on the same model can continue
 * from them. visitNode searches for the node whose path matches prefix; while matching is true,
 * values go into the current Record, and each startRow/endRow pair commits one row.
 */
package TelveTra;

import java.util.HashMap;

class RelationalTableBuilder extends NodeVisitor {
   private Record record;
   private boolean atRoot = false;
   private int rowCount = 0;
   private final HashMap properties;
   private final InputConfig target;
   private final StateStore model;
   private int primaryKeys;
   private int foreignKeys;
   private int rootKeys;

   RelationalTableBuilder(String name, InputConfig target, HashMap properties, int limit, boolean strict, boolean active) throws ProcessingException {
      super(name, active, limit, strict);
      this.target = target;
      this.model = PathResolver.getModel(target);
      this.properties = properties;
      this.primaryKeys = StringUtils2.toInt((String)PathResolver.getProperty(this.model, "RelationalDataModel_PrimaryKey"), 1);
      this.foreignKeys = StringUtils2.toInt((String)PathResolver.getProperty(this.model, "RelationalDataModel_ForeignKey"), 1);
      this.rootKeys = StringUtils2.toInt((String)PathResolver.getProperty(this.model, "RelationalDataModel_Root_PrimaryKey"), 1);
      // When the node already matched at construction, a row holding only an _id is emitted up
      // front.
      if (this.matching) {
         this.startRow();
         this.addKeyColumn("_id");
         this.endRow();
      }

   }

   @Override
   protected void visitNode(String tableName, String parentPath, String path, SchemaJsonConverter.TreeNode node, int depth) throws ProcessingException {
      String nodeName = node.name;
      if (this.matching) {
         // At most maxItems children are written under path.index. A child whose single child is
         // repeated is written as JSON; any other child is written as its raw value.
         if (this.maxItems > 0) {
            for(int index = 0; index < node.children.size() && index < this.maxItems; ++index) {
               SchemaJsonConverter.TreeNode item = node.children.get(index);
               if (item.children.size() == 1 && item.children.get(0).isRepeated) {
                  SchemaJsonConverter.TreeNode value = item.children.get(0);
                  this.addValue(parentPath, path + "." + index, value);
               } else {
                  this.addRawValue(parentPath, path + "." + index, item);
               }
            }
         }

         this.addValue(parentPath, path, node);
      } else {
         String fullPath;
         // At depth 0, a parent path that does not match the node name is replaced by path.
         if (depth == 0 && !StringUtils2.matchesPath(parentPath, nodeName)) {
            fullPath = path;
         } else {
            fullPath = parentPath + "." + nodeName;
         }

         this.matching = StringUtils2.matchesPath(fullPath, this.prefix);
         // atRoot decides whether parent-key columns take the root counter or the foreign counter.
         this.atRoot = this.matching && depth == 0;

         for(int index = 0; index < node.children.size(); ++index) {
            SchemaJsonConverter.TreeNode child = node.children.get(index);
            String childName = child.name;
            String childPath = fullPath;
            if (this.matching) {
               // Each non-list child with children becomes its own row, with a new _id and a
               // tableName:_id column pointing at its parent.
               if (!child.isList && child.children.size() > 0) {
                  this.startRow();
                  this.addKeyColumn("_id");
                  this.addKeyColumn(tableName + ":_id");

                  for(int childIndex = 0; childIndex < child.children.size(); ++childIndex) {
                     SchemaJsonConverter.TreeNode grandChild = child.children.get(childIndex);
                     this.visitChild(fullPath, childPath, grandChild.name, grandChild, depth + 1);
                  }

                  this.endRow();
               }
            } else {
               // A list child extends the path with its name and is then visited with an empty
               // name.
               if (child.isList) {
                  childPath = childPath + "." + child.name;
                  childName = "";
               }

               this.visitChild(fullPath, childPath, childName, child, depth + 1);
            }
         }

         if (this.matching) {
            // After a matched subtree, the foreign key advances and matching is reset, so the next
            // sibling starts a fresh search.
            ++this.foreignKeys;
            this.matching = false;
         }

      }
   }

   @Override
   protected void addValue(String parentPath, String path, SchemaJsonConverter.TreeNode node) throws ProcessingException {
      if (this.matching) {
         this.record.setValue(path, SchemaJsonConverter.toJson(node));
      }

   }

   @Override
   protected void addRawValue(String parentPath, String path, SchemaJsonConverter.TreeNode node) throws ProcessingException {
      if (this.matching) {
         this.record.setValue(path, node.value);
      }

   }

   private void addKeyColumn(String column) throws ProcessingException {
      // Only "_id" has length 3. It takes the current primary key and advances it (1, then 2, and
      // so on); other key columns reuse the root or foreign counter without advancing it.
      if (column.length() == 3) {
         this.record.setValue(column, StringUtils2.fromInt(this.primaryKeys));
         ++this.primaryKeys;
      } else if (this.atRoot) {
         this.record.setValue(column, StringUtils2.fromInt(this.rootKeys));
      } else {
         this.record.setValue(column, StringUtils2.fromInt(this.foreignKeys));
      }

   }

   private void startRow() throws ProcessingException {
      this.record = RecordFactory.create();
      this.record.setActive(true);
      this.record.setProperties(this.properties);
   }

   private void endRow() throws ProcessingException {
      ++this.rowCount;
      this.target.getOutput().setActive(true);
      // The column names and values are appended before commitRow, which takes the row.
      this.target.getOutput().append(this.record.getColumns());
      this.target.getOutput().append(this.record.getValues());
      this.target.commitRow();
   }

   protected void saveCounters() throws ProcessingException {
      PathResolver.setProperty(this.model, "RelationalDataModel_PrimaryKey", this.primaryKeys + "");
      PathResolver.setProperty(this.model, "RelationalDataModel_ForeignKey", this.foreignKeys + "");
      // rootKeys is incremented before it is stored, so both the field and the saved property end
      // up one higher than the last value used.
      PathResolver.setProperty(this.model, "RelationalDataModel_Root_PrimaryKey", ++this.rootKeys + "");
   }

   public int getRowCount() {
      return this.rowCount;
   }
}
