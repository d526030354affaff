package ZenteVan;

/**
 * The owner of an editor component (a SelectionComboBox) that is told when the component's
 * value changes.
 */
interface CellEditorOwner {

    void onValueChanged(Object component);
}
