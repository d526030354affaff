package ZenteVan;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The model of the connection-string builder window: the visible properties of a property table
 * (19 entries a property), grouped by category in the table's order, with the values given to
 * them; and the JDBC URL those values make. Rows are group rows (a click folds or unfolds the
 * group) and property rows; columns are the name and the value.
 */
class ParamTableModel extends AbstractTableModel implements ValueSink {

    static final String URL_PREFIX = "jdbc:googlebigquery:";

    private static final int FIELD_COUNT = 19;
    private static final int VISIBLE = 8;

    private final List<ParamTableView.GroupRow> groups = new ArrayList<ParamTableView.GroupRow>();

    private final Map<String, ParamTableView.ParamRow> params =
            new TreeMap<String, ParamTableView.ParamRow>(String.CASE_INSENSITIVE_ORDER);

    private final List<Object> rows = new ArrayList<Object>();

    public ParamTableModel(ConnectionPropertySource source) {
        String[] table = source.getProperties();
        List<ParamTableView.ParamRow> visible = new ArrayList<ParamTableView.ParamRow>();
        for (int i = 0; i + FIELD_COUNT <= table.length; i += FIELD_COUNT) {
            if ("true".equals(table[i + VISIBLE])) {
                visible.add(new ParamTableView.ParamRow(table, i));
            }
        }

        // a group takes the place of its first category ordinal; in a group, the property ordinals
        final Map<String, Integer> groupOrder = new HashMap<String, Integer>();
        for (ParamTableView.ParamRow p : visible) {
            groupOrder.merge(p.category, p.categoryOrdinal, Math::min);
        }
        visible.sort(Comparator.comparingInt((ParamTableView.ParamRow p) -> groupOrder.get(p.category))
                .thenComparing(p -> p.category)
                .thenComparingInt(p -> p.ordinal)
                .thenComparing(p -> p.name, String.CASE_INSENSITIVE_ORDER));

        ParamTableView.GroupRow group = null;
        for (ParamTableView.ParamRow p : visible) {
            if (group == null || !group.name.equals(p.category)) {
                group = new ParamTableView.GroupRow(p.category);
                groups.add(group);
            }
            group.params.add(p);
            params.put(p.name, p);
        }
        layoutRows();
    }

    private void layoutRows() {
        rows.clear();
        for (ParamTableView.GroupRow g : groups) {
            rows.add(g);
            if (g.expanded) {
                rows.addAll(g.params);
            }
        }
    }

    /** The row item (a GroupRow or a ParamRow) at a table row, or null. */
    public Object getRowAt(int row) {
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    /** A press on a group row folds or unfolds the group. */
    public void onMouseEvent(MouseEvent e) {
        if (e.getID() != MouseEvent.MOUSE_PRESSED || !(e.getSource() instanceof JTable)) {
            return;
        }
        Object item = getRowAt(((JTable) e.getSource()).rowAtPoint(e.getPoint()));
        if (item instanceof ParamTableView.GroupRow) {
            ParamTableView.GroupRow group = (ParamTableView.GroupRow) item;
            group.expanded = !group.expanded;
            layoutRows();
            fireTableDataChanged();
        }
    }

    /**
     * Sets a property's value (case-insensitive name). An empty value, or the property's default,
     * puts the default back in force: such properties are left out of the URL.
     */
    @Override
    public void valueChanged(String name, String value) {
        ParamTableView.ParamRow p = params.get(name);
        if (p == null) {
            return;
        }
        String v = value == null || value.isEmpty() || value.equals(p.defaultValue) ? null : value;
        if (v == null ? p.value == null : v.equals(p.value)) {
            return;
        }
        p.setValue(v);
        int row = rows.indexOf(p);
        if (row >= 0) {
            fireTableRowsUpdated(row, row);
        } else {
            fireTableDataChanged();
        }
    }

    /** The value in force for a property: the one given, else its default; null for an unknown name. */
    public String getValue(String name) {
        ParamTableView.ParamRow p = params.get(name);
        if (p == null) {
            return null;
        }
        return p.value != null ? p.value : p.defaultValue;
    }

    /** The JDBC URL of the properties given a value other than their default, in the window's order. */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(URL_PREFIX);
        boolean first = true;
        for (ParamTableView.GroupRow g : groups) {
            for (ParamTableView.ParamRow p : g.params) {
                if (p.value == null) {
                    continue;
                }
                if (!first) {
                    sb.append(';');
                }
                sb.append(p.name).append('=').append(ConnectionSettings2.quote(p.value));
                first = false;
            }
        }
        return sb.toString();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Property" : "Value";
    }

    @Override
    public Object getValueAt(int row, int column) {
        Object item = getRowAt(row);
        if (item instanceof ParamTableView.GroupRow) {
            return column == 0 ? ((ParamTableView.GroupRow) item).name : "";
        }
        ParamTableView.ParamRow p = (ParamTableView.ParamRow) item;
        return column == 0 ? p.name : p.displayValue();
    }

    /** Values of property rows are edited; group rows take the clicks that fold them. */
    @Override
    public boolean isCellEditable(int row, int column) {
        Object item = getRowAt(row);
        return item instanceof ParamTableView.GroupRow || (item instanceof ParamTableView.ParamRow && column == 1);
    }
}
