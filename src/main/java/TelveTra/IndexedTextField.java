/*
 * A Swing text field that carries a public integer index.
 */
package TelveTra;

import javax.swing.JTextField;

class IndexedTextField extends JTextField {
	public int index;

	public IndexedTextField(int index) {
		super();
		this.index = index;
	}
}
