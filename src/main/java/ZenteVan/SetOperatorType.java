package ZenteVan;

/** How a set operation combines the rows of its two queries. */
public enum SetOperatorType {
  UNION("UNION"),
  UNION_ALL("UNION ALL"),
  EXCEPT("EXCEPT"),
  INTERSECT("INTERSECT");

  private final String text;

  SetOperatorType(String text) {
    this.text = text;
  }

  /** The operator as SQL writes it. */
  public String getText() {
    return text;
  }

  /** The operator written as text ("UNION ALL", "union", "EXCEPT DISTINCT", ...), or null when it is none of them. */
  public static SetOperatorType fromText(String text) {
    if (text == null) return null;
    String t = text.trim().toUpperCase().replaceAll("\\s+", " ");
    if (t.endsWith(" DISTINCT")) t = t.substring(0, t.length() - " DISTINCT".length());
    for (SetOperatorType op : values()) {
      if (op.text.equals(t)) return op;
    }
    return null;
  }
}
