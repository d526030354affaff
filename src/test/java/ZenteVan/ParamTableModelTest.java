package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/** The connection-string builder: the URL made from values edited in the table, and each property kind's editor. */
public class ParamTableModelTest {

  private final ParamTableModel model = new ParamTableModel(ConnectionPropertyMetadata3.INSTANCE);
  private final JTable table = new JTable(model);
  private final ParamCellEditor editor = new ParamCellEditor(model);

  {
    editor.setValueSink(model);
  }

  private int rowOf(String name) {
    for (int row = 0; row < model.getRowCount(); row++) {
      Object item = model.getRowAt(row);
      if (item instanceof ParamTableView.ParamRow && ((ParamTableView.ParamRow) item).name.equals(name)) {
        return row;
      }
    }
    throw new AssertionError("no row for " + name);
  }

  private Component edit(String name) {
    int row = rowOf(name);
    return editor.getTableCellEditorComponent(table, model.getValueAt(row, 1), true, row, 1);
  }

  private void type(String name, String text) {
    JTextField field = (JTextField) edit(name);
    field.setText(text);
    field.postActionEvent();
  }

  private void choose(String name, String option) {
    ((SelectionComboBox) edit(name)).setSelectedItem(option);
  }

  @Test
  public void urlHoldsEditedValuesQuotedAndLeavesDefaultsOut() throws Exception {
    assertEquals("jdbc:googlebigquery:", model.getUrl());
    type("ProjectId", "my project");
    choose("AuthScheme", "OAuthJWT");
    type("OAuthJWTCertPassword", "p;w'd");
    type("DatasetId", " ds");
    choose("UseQueryCache", "true");   // its default (written True in the property table)
    type("Timeout", "300");            // its default
    choose("UseLegacySQL", "true");
    assertEquals("jdbc:googlebigquery:AuthScheme=OAuthJWT;ProjectId=my project;DatasetId=' ds';"
        + "UseLegacySQL=true;OAuthJWTCertPassword='p;w''d'", model.getUrl());

    // the driver's parser reads the values back as typed
    Hashtable<String, String> back = DriverInfo.parseConnectionString(
        model.getUrl().substring(ParamTableModel.URL_PREFIX.length()));
    assertEquals("p;w'd", back.get("OAuthJWTCertPassword"));
    assertEquals(" ds", back.get("DatasetId"));
    assertEquals("my project", back.get("ProjectId"));

    // set back to the default, or emptied: out of the URL again
    choose("AuthScheme", "OAuth");
    type("DatasetId", "");
    choose("UseLegacySQL", "false");
    assertEquals("jdbc:googlebigquery:ProjectId=my project;OAuthJWTCertPassword='p;w''d'", model.getUrl());

    // a value with backslashes and quotes goes through the editor unchanged
    model.valueChanged("Logfile", "C:\\logs\\\"a\".log");
    JTextField field = (JTextField) edit("Logfile");
    field.postActionEvent();
    assertEquals("C:\\logs\\\"a\".log", model.getValue("Logfile"));
  }

  @Test
  public void eachPropertyKindGetsItsEditor() {
    assertEquals(IndexedTextField.class, edit("ProjectId").getClass());
    assertEquals(IndexedTextField.class, edit("FirewallPort").getClass());
    assertEquals(MaskedPasswordField.class, edit("ProxyPassword").getClass());
    assertEquals(MultilineCellEditor.class, edit("SSLServerCert").getClass());

    SelectionComboBox scheme = (SelectionComboBox) edit("AuthScheme");
    assertEquals(5, scheme.getItemCount());
    assertEquals("AzureWorkloadIdentity", scheme.getItemAt(4));
    assertEquals("OAuth", scheme.getSelectedValue());

    SelectionComboBox flag = (SelectionComboBox) edit("UseQueryCache");
    assertArrayEquals(new Object[] { "true", "false" }, new Object[] { flag.getItemAt(0), flag.getItemAt(1) });
    assertEquals("true", flag.getSelectedValue());

    // group rows get no editor; a password is shown masked
    assertTrue(model.getRowAt(0) instanceof ParamTableView.GroupRow);
    assertNull(editor.getTableCellEditorComponent(table, "", true, 0, 1));
    model.valueChanged("ProxyPassword", "secret");
    assertEquals("******", model.getValueAt(rowOf("ProxyPassword"), 1));
  }
}
