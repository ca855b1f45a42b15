/*
 * Keeps an ordered list of schema items, a display title and a list of visitor objects. The
 * add*Field helpers build a number or boolean item, copy the given settings onto it and append it
 * through addItem. totalLength adds up the item lengths, and visit passes its arguments on to
 * every visitor. The constructor and clear both call reset(1) on the base class, and clear also
 * empties the title and both lists.
 */
package TelveTra;

import java.util.Vector;

public class FieldCollection extends SchemaNode {

   /**
    * An empty title makes getTag fall back to getName().
    */
   private String title = "";
   private Vector items = new Vector();
   private Vector visitors = new Vector();

   public FieldCollection() {
      super.reset(1);
   }

   public void clear() {
      super.reset(1);
      title = "";
      items.clear();
      visitors.clear();
   }

   @Override
   public String getTag() {
      // With title "" and name "Amount" the tag is "Amount"; after setTitle("Total") it is
      // "Total".
      return title.length() > 0 ? title : getName();
   }

   public void setTitle(String pTitle) {
      title = pTitle;
   }

   public int itemCount() {
      return items.size();
   }

   public SchemaItem getItem(int index) {
      // An index at or past the end gives null instead of throwing, but a negative index still
      // throws from Vector.get.
      return (index < items.size() ? (SchemaItem) items.get(index) : null);
   }

   public BooleanSchemaItem getFieldAt(int index) {
      // The cast throws ClassCastException when the item at that index is not a BooleanSchemaItem;
      // a null from getItem passes through as null.
      return (BooleanSchemaItem) getItem(index);
   }

   public void addItem(SchemaItem item) {
      items.add(item);
   }

   public void addIntField(String name, int min, int max, int deflt) {
      addIntFieldFlagged(name, min, max, deflt, false);
   }

   public void addIntFieldFlagged(String name, int min, int max, int deflt, boolean active) {
      addIntFieldFull(name, min, max, deflt, active, "");
   }

   public void addIntFieldFull(String name, int min, int max,
                               int deflt, boolean active, String description) {
      NumberSchemaItem fld = new NumberSchemaItem();

      fld.setName(name);

      fld.setMin(min);
      fld.setMax(max);

      fld.setDefault(deflt);

      fld.setDescription(description);

      // The state is set to 0 only when active is true; otherwise the item keeps whatever state
      // its own constructor gives it.
      if (active)
         fld.setState(0);

      addItem(fld);
   }

   public void addBooleanField(String name, boolean active) {
      addBooleanFieldWithText(name, active, "");
   }

   public void addBooleanFieldWithText(String name,  boolean active, String description) {
      BooleanSchemaItem fld = new BooleanSchemaItem();

      fld.setName(name);
      fld.setDescription(description);

      if (active)
         fld.setState(0);

      addItem(fld);
   }

   public int totalLength() {
      int result = 0;
      for (int i = 0; i < items.size(); i++)
         result += ((SchemaItem) items.get(i)).getLength();

      return result;
   }

   public void visit(DefaultCapabilities caps, int description, String pName,
                     int defaultLeads, int pStart, int requiredTrails, RenderOptions active) {
      // Visitors run in the order they were added, and each gets exactly the same arguments.
      for (int i = 0; i < visitors.size(); i++)
         ((FieldVisitor) visitors.get(i)).visit(caps, description, pName, defaultLeads, pStart, requiredTrails, active);
   }
}
