package ZenteVan;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;

/**
 * A combo box of a property's values, carrying the index of the table row it edits; its owner
 * is told when another value is chosen.
 */
class SelectionComboBox extends JComboBox<String> {

    public int index;

    public SelectionComboBox(int index, String[] options) {
        super(options);
        this.index = index;
    }

    public void setListener(final CellEditorOwner listener) {
        addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                listener.onValueChanged(SelectionComboBox.this);
            }
        });
    }

    public String getSelectedValue() {
        Object item = getSelectedItem();
        return item == null ? "" : item.toString();
    }
}
