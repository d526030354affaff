package ZenteVan;

import java.util.Hashtable;

/**
 * Licence details the driver holds while it runs, by index (1 is the OEM key a client sets
 * through setClientInfo("OEMKey", ...)).
 */
public class LicenseInfo {
  private final Hashtable<Integer, String> values = new Hashtable<Integer, String>();

  public void setValue(int index, String value) {
    if (value == null) {
      values.remove(index);
    } else {
      values.put(index, value);
    }
  }

  public String getValue(int index) {
    return values.get(index);
  }
}
