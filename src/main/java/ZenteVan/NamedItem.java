/*
 * Pairs a fixed name with an AttributeBase value that can be changed and starts out null.
 */
package ZenteVan;

final class NamedItem {
  public final String name;
  public AttributeBase value;

  public NamedItem(String name) {
    this.name = name;
  }
}
