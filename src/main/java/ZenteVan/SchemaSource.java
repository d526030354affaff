package ZenteVan;

import java.util.Hashtable;

/** Source of schema settings. */
public interface SchemaSource extends ColumnCatalog {
  /**
   * Returns the properties
   *
   * @return the properties
   */
  Hashtable getProperties();

  ConnectionOptions getOptions();

  /**
   * The mode is a plain int; this interface places no limit on its range.
   */
  void setMode(int newValue);
}
