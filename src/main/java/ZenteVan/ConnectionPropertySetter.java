/*
 * Receives typed connection properties by key. The long and short setters take int values.
 */
package ZenteVan;

public interface ConnectionPropertySetter {
  public void setIntProperty(String key, int val);

  public void setLongProperty(String key, int val);

  public void setShortProperty(String key, int val);

  public void setStringProperty(String key, String val);

  public void setDetailedProperty(String key, String str1,
      String str2, String str3, double detail,
      boolean flag);
}
