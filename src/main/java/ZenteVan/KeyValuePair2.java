package ZenteVan;

class KeyValuePair2 {
  public String key;

  public String value;
}
