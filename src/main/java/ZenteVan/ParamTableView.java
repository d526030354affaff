package ZenteVan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.table.TableCellRenderer;

/**
 * The connection-string builder window's content: the table of connection properties (names
 * drawn as a tree of groups, values with the editor of their kind), the JDBC URL they make, and
 * a button that tests a connection with that URL and tells the result.
 */
class ParamTableView extends JPanel {

    /** Makes a connection with a JDBC URL and tests it; throws what stopped it. */
    interface ConnectionTester {
        void test(String url) throws Exception;
    }

    /** A row that holds no value: drawn off-white, never selected. */
    static class InactiveRow {
        final String name;

        InactiveRow(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The row of a property category; its properties follow it while it is expanded. */
    static class GroupRow extends InactiveRow {
        final List<ParamRow> params = new ArrayList<ParamRow>();

        boolean expanded = true;

        GroupRow(String name) {
            super(name);
        }
    }

    /** The row of a connection property, read from its 19 entries in the property table. */
    static class ParamRow {
        /** The choice offered for boolean properties. */
        static final String[] DEFAULT_OPTIONS = { "true", "false" };

        private static final String OTHER_GROUP = "Miscellaneous";

        final String name;
        final String type;
        final String defaultValue;
        final String category;
        final int ordinal;
        final int categoryOrdinal;
        final boolean password;
        final boolean multiline;
        final boolean hasOptions;
        final String[] options;

        /** The value given, or null while the default is in force. */
        String value;

        /** The text an editor starts from: the value in force, backslashes and quotes escaped. */
        String rawValue;

        ParamRow(String[] table, int at) {
            name = table[at];
            type = table[at + 2];
            // boolean defaults are written True and false alike: the choice offers them in lower case
            defaultValue = "boolean".equalsIgnoreCase(type) ? table[at + 3].toLowerCase() : table[at + 3];
            hasOptions = table[at + 4].length() > 0;
            options = hasOptions ? table[at + 4].split(",") : null;
            boolean other = table[at + 7].length() == 0;
            category = other ? OTHER_GROUP : table[at + 7];
            ordinal = toInt(table[at + 10]);
            categoryOrdinal = other ? Integer.MAX_VALUE : toInt(table[at + 11]);
            password = "PASSWORD".equals(table[at + 9]);
            multiline = (" " + table[at + 14] + " ").contains(" MULTILINE ");
            setValue(null);
        }

        boolean usesDefaultOptions() {
            return !hasOptions && "boolean".equalsIgnoreCase(type);
        }

        void setValue(String value) {
            this.value = value;
            rawValue = StringEscapeUtil.escapeBackslashes(value != null ? value : defaultValue);
        }

        /** The value as the table shows it: masked for a password. */
        String displayValue() {
            if (!password) {
                return rawValue;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rawValue.length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return name;
        }

        private static int toInt(String s) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return Integer.MAX_VALUE;
            }
        }
    }

    private final ParamTableModel model;

    private final ConnectionTester tester;

    private final JTable table;

    private final JTextField urlField = new JTextField();

    private final ImageButton testButton;

    ParamTableView(final ParamTableModel model, ConnectionTester tester) {
        super(new BorderLayout(0, 6));
        this.model = model;
        this.tester = tester;

        table = new JTable(model);
        table.setRowHeight(22);
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        ParamCellEditor editor = new ParamCellEditor(model);
        editor.setValueSink(model);
        table.setDefaultEditor(Object.class, editor);
        table.getColumnModel().getColumn(0).setCellRenderer(new NameRenderer());
        table.getColumnModel().getColumn(0).setPreferredWidth(260);
        table.getColumnModel().getColumn(1).setCellRenderer(new HighlightCellRenderer(model));
        table.getColumnModel().getColumn(1).setPreferredWidth(420);

        urlField.setEditable(false);
        urlField.setText(model.getUrl());
        model.addTableModelListener(e -> urlField.setText(model.getUrl()));

        testButton = new ImageButton("Test Connection", buttonImage());
        testButton.setForeground(Color.WHITE);
        testButton.addActionListener(e -> testConnection());

        JPanel bottom = new JPanel(new BorderLayout(6, 0));
        bottom.add(new JLabel("Connection String:"), BorderLayout.WEST);
        bottom.add(urlField, BorderLayout.CENTER);
        bottom.add(testButton, BorderLayout.EAST);

        add(new JScrollPane(table), BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setPreferredSize(new Dimension(720, 600));
    }

    /** Tests a connection with the URL off the event thread, then tells the result. */
    private void testConnection() {
        final String url = model.getUrl();
        testButton.setEnabled(false);
        new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() {
                try {
                    tester.test(url);
                    return null;
                } catch (Exception e) {
                    return e.getMessage() != null ? e.getMessage() : e.toString();
                }
            }

            @Override
            protected void done() {
                testButton.setEnabled(true);
                String error;
                try {
                    error = get();
                } catch (Exception e) {
                    error = e.getCause() != null ? e.getCause().toString() : e.toString();
                }
                if (error == null) {
                    JOptionPane.showMessageDialog(ParamTableView.this, "The connection test succeeded.",
                            "Test Connection", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(ParamTableView.this, "The connection test failed: " + error,
                            "Test Connection", JOptionPane.ERROR_MESSAGE);
                }
            }
        }.execute();
    }

    /** The blue gradient behind the test button. */
    private static Image buttonImage() {
        BufferedImage image = new BufferedImage(1, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(66, 133, 244), 0, 32, new Color(25, 90, 190)));
        g.fillRect(0, 0, 1, 32);
        g.dispose();
        return image;
    }

    /** Draws the name column as a tree: folders for the groups, indented leaves for the properties. */
    private class NameRenderer implements TableCellRenderer {
        private final JTree tree = new JTree();

        private final SelectionHighlightRenderer renderer = new SelectionHighlightRenderer(model);

        @Override
        public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus,
                int row, int column) {
            Object item = model.getRowAt(row);
            boolean group = item instanceof GroupRow;
            Component c = renderer.getTreeCellRendererComponent(tree, value, selected,
                    group && ((GroupRow) item).expanded, !group, row, focus);
            renderer.setBorder(BorderFactory.createEmptyBorder(0, group ? 2 : 20, 0, 0));
            return c;
        }
    }
}
