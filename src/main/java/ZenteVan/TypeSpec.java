package ZenteVan;

/** A column's data type as DDL writes it: the type name and its arguments, e.g. NUMERIC(10, 2) or ARRAY&lt;INT64&gt;. */
public class TypeSpec {
  private final String name;
  private final String[] arguments;

  public TypeSpec(String name, String[] arguments) {
    this.name = name;
    this.arguments = arguments == null ? new String[0] : arguments;
  }

  public String getName() {
    return name;
  }

  public String[] getArguments() {
    return arguments;
  }

  public boolean isArray() {
    return name != null && name.toUpperCase().startsWith("ARRAY");
  }

  public boolean isStruct() {
    return name != null && (name.toUpperCase().startsWith("STRUCT") || name.toUpperCase().startsWith("RECORD"));
  }
}
