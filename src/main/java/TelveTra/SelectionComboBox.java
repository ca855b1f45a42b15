/*
 * Non-editable Swing combo box carrying a caller-assigned index. It forwards each user selection
 * to one ComboSelectionListener and passes itself, so a single listener can tell several boxes
 * apart by index.
 */
package TelveTra;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

class SelectionComboBox extends JComboBox {
   public int index;
   private ComboSelectionListener listener;

   /**
    * Starts with no item selected.
    */
   public SelectionComboBox(int index, String[] values) {
      this.index = index;
      this.populate(values);
   }

   public void setListener(ComboSelectionListener listener) {
      this.listener = listener;
   }

   public String getSelectedValue() {
      return (String)this.getSelectedItem();
   }

   private void populate(String[] values) {
      this.setEditable(false);
      this.setBackground(Color.WHITE);
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      String[] items = values;
      int count = values.length;

      for(int i = 0; i < count; ++i) {
         String value = items[i];
         model.addElement(value);
      }

      this.setModel(model);
      this.setSelectedItem((Object)null);
      // The action listener is added after the model is set and the selection is cleared, so this
      // setup does not notify anyone.
      this.addActionListener(new SelectionComboBox.SelectionHandler());
   }

   private void notifyListener() {
      // Nothing is reported when the selection is null or no listener is set yet, so selections
      // made before setListener are lost.
      if (this.getSelectedItem() != null && this.listener != null) {
         this.listener.onSelection(this);
      }

   }

   class SelectionHandler implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent event) {
         SelectionComboBox.this.notifyListener();
      }
   }
}
