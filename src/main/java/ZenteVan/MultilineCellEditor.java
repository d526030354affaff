package ZenteVan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * The editor of a multi-line property value (a certificate, a JSON key): the cell shows the
 * value and a "..." button that opens it in a text area; OK there commits the new value to the
 * action listeners. Carries the index of the table row it edits.
 */
class MultilineCellEditor extends JPanel implements TableCellEditor {

    private final int index;

    private final JLabel preview = new JLabel();

    private String value = "";

    public MultilineCellEditor(int index) {
        super(new BorderLayout());
        this.index = index;
        JButton edit = new JButton("...");
        edit.setMargin(new Insets(0, 4, 0, 4));
        edit.addActionListener(e -> editValue());
        add(preview, BorderLayout.CENTER);
        add(edit, BorderLayout.EAST);
    }

    /** The index of the table row edited. */
    public int getColumnIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    private void editValue() {
        JTextArea area = new JTextArea(value, 12, 60);
        int answer = JOptionPane.showConfirmDialog(this, new JScrollPane(area), "Edit value",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) {
            return;
        }
        value = area.getText();
        preview.setText(value);
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "edit");
        for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
            listener.actionPerformed(event);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = value == null ? "" : value.toString();
        preview.setText(this.value);
        return this;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        ChangeEvent event = new ChangeEvent(this);
        for (CellEditorListener listener : listenerList.getListeners(CellEditorListener.class)) {
            listener.editingStopped(event);
        }
        return true;
    }

    @Override
    public void cancelCellEditing() {
        ChangeEvent event = new ChangeEvent(this);
        for (CellEditorListener listener : listenerList.getListeners(CellEditorListener.class)) {
            listener.editingCanceled(event);
        }
    }

    @Override
    public void addCellEditorListener(CellEditorListener listener) {
        listenerList.add(CellEditorListener.class, listener);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener listener) {
        listenerList.remove(CellEditorListener.class, listener);
    }
}
