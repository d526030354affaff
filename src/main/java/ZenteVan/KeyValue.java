package ZenteVan;

/** A name = value option of a statement (CACHE ... WITH, REPLICATE ... WITH, COPY ... WITH). */
public class KeyValue {
  public String key;
  public String value;

  public KeyValue() {
  }

  public KeyValue(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return key + "=" + value;
  }
}
