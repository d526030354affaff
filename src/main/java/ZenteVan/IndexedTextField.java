package ZenteVan;

import javax.swing.JTextField;

/**
 * A text field that carries an additional index.
 *
 */
class IndexedTextField extends JTextField
{

	/**
	 * Constructs an indexed text field.
	 * @param index
	 */
	
	public IndexedTextField(int index)
	{
		this.index = index;
	}

	/**
	 * The index of the text field.
	 */
	
	public int index;
	
}
