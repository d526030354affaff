/*
 * Edits the value column of a parameter table. For each edit it builds a fresh editor chosen by
 * the row's kind, delegates to it, and sends edited values to a ValueSink keyed by the parameter's
 * name. Password, multiline and plain text fields commit on action and again on focus loss, while
 * combo boxes commit through onValueChanged. All paths meet in commitValue, which looks the row up
 * again in the owner; stopCellEditing only notifies listeners, and cancelCellEditing does nothing.
 */
package ZenteVan;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

class ParamCellEditor implements CellEditorOwner, ActionListener, FocusListener, TableCellEditor {

    private ParamTableModel owner;

    private EventListenerList listeners;

    private TableCellEditor activeEditor;

    /**
     * Receives committed values; until it is set, commits are dropped.
     */
    private ValueSink valueSink;

    public ParamCellEditor(ParamTableModel owner) {
        this.owner = owner;
        this.listeners = new EventListenerList();
    }

    public void setValueSink(ValueSink sink) {
        this.valueSink = sink;
    }

    @Override
    public Object getCellEditorValue() {
        // Reads from whichever editor getTableCellEditorComponent built last, and is null before
        // the first edit.
        return this.activeEditor != null ? this.activeEditor.getCellEditorValue() : null;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        // Mouse events are passed to the owner, and every event allows editing.
        if (e instanceof MouseEvent) {
            this.owner.onMouseEvent((MouseEvent) e);
        }

        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        Object[] listeners = this.listeners.getListenerList();

        // EventListenerList stores class and listener pairs, so the loop steps by two and fires
        // editingStopped for each CellEditorListener.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == CellEditorListener.class) {
                ((CellEditorListener) listeners[i + 1]).editingStopped(new ChangeEvent(this));
            }
        }

        return true;
    }

    @Override
    public void cancelCellEditing() {
    }

    @Override
    public void addCellEditorListener(CellEditorListener listener) {
        this.listeners.add(CellEditorListener.class, listener);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener listener) {
        this.listeners.remove(CellEditorListener.class, listener);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Object target = this.owner.getRowAt(row);

        // Rows that are not ParamRow get no editor component.
        if (!(target instanceof ParamTableView.ParamRow)) {
            return null;
        }

        ParamTableView.ParamRow param = (ParamTableView.ParamRow) target;

        // The branches are tested in order, so a password row uses the masked field even if it
        // also has options. Password and multiline editors start from rawValue instead of the
        // table's value.
        if (param.password) {
            value = param.rawValue;
            JPasswordField field = new MaskedPasswordField(row);

            field.addActionListener(this);
            field.addFocusListener(this);
            this.activeEditor = new DefaultCellEditor(field);
        } else if (param.multiline) {
            value = param.rawValue;

            MultilineCellEditor field = new MultilineCellEditor(row);

            field.addActionListener(this);
            field.addFocusListener(this);
            this.activeEditor = field;
        } else if (param.hasOptions) {
            String[] options = (String[]) param.options;
            SelectionComboBox combo = new SelectionComboBox(row, options);

            combo.setListener(this);
            this.activeEditor = new DefaultCellEditor(combo);
        } else if (param.usesDefaultOptions()) {
            String[] options = ParamTableView.ParamRow.DEFAULT_OPTIONS;
            SelectionComboBox combo = new SelectionComboBox(row, options);

            combo.setListener(this);
            this.activeEditor = new DefaultCellEditor(combo);
        } else {
            JTextField field = new IndexedTextField(row);

            field.addActionListener(this);
            field.addFocusListener(this);
            this.activeEditor = new DefaultCellEditor(field);
        }

        // A new editor replaces the previous one on every call, and the component comes from it.
        return this.activeEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e.getSource() instanceof IndexedTextField) {
            IndexedTextField tf = (IndexedTextField) e.getSource();
            String value = tf.getText();

            // Focus loss commits as well, so a value confirmed with Enter can reach the sink
            // twice.
            this.commitValue(tf.index, value);
        } else if (e.getSource() instanceof MaskedPasswordField) {
            MaskedPasswordField tf = (MaskedPasswordField) e.getSource();
            String value = new String(tf.getPassword());

            // The password field's row is read from its displayWidth field.
            this.commitValue(tf.displayWidth, value);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof IndexedTextField) {
            IndexedTextField field = (IndexedTextField) e.getSource();

            this.commitValue(field.index, field.getText());
        } else if (e.getSource() instanceof MaskedPasswordField) {
            MaskedPasswordField field = (MaskedPasswordField) e.getSource();
            String value = new String(field.getPassword());

            this.commitValue(field.displayWidth, value);
        } else if (e.getSource() instanceof MultilineCellEditor) {
            MultilineCellEditor field = (MultilineCellEditor) e.getSource();

            // The multiline editor reports its row through getColumnIndex.
            this.commitValue(field.getColumnIndex(), field.getValue());
        }
    }

    @Override
    public void onValueChanged(Object component) {
        if (component instanceof SelectionComboBox) {
            SelectionComboBox combo = (SelectionComboBox) component;

            this.commitValue(combo.index, combo.getSelectedValue());
        }
    }

    private void commitValue(int row, String value) {
        Object rowObj = this.owner.getRowAt(row);

        // The row index is resolved again here, so a row that is no longer a ParamRow is ignored.
        if (!(rowObj instanceof ParamTableView.ParamRow)) {
            return;
        }

        ParamTableView.ParamRow param = (ParamTableView.ParamRow) rowObj;
        String key = param.name;

        if (this.valueSink != null) {
            // Values that StringEscapeUtil accepts as file paths have backslash escapes undone
            // before they are sent.
            if (StringEscapeUtil.isValidFilePath(value)) {
                value = StringEscapeUtil.unescapeBackslashes(value);
            }

            this.valueSink.valueChanged(key, value);
        }
    }
}
