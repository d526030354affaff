package ZenteVan;

/** A column header of a result as a dialect renders it: the column's name and the label shown for it. */
public class HeaderNode {
  private final String name;
  private final String label;

  public HeaderNode(String name, String label) {
    this.name = name;
    this.label = label;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label == null ? name : label;
  }

  @Override
  public String toString() {
    return getLabel();
  }
}
