package ZenteVan;

/** A constant in a statement ('text', 12.5, TRUE, NULL) or a parameter marker (? or @name). */
public class Literal extends BaseExpression {
  private final LiteralValue value;
  private final String parameterName;
  private int parameterIndex = -1;

  public Literal(LiteralValue value) {
    this(value, null);
  }

  /** A constant of that kind written as text. */
  public Literal(ValueKind kind, String text) {
    this(new LiteralValue(kind, text));
  }

  /** A named parameter marker (e.g. "@p0"). */
  public Literal(String marker) {
    this(LiteralValue.empty(), marker);
  }

  private Literal(LiteralValue value, String parameterName) {
    super();
    this.value = value == null ? LiteralValue.nullValue() : value;
    this.parameterName = parameterName;
  }

  public static Literal nullLiteral() {
    return new Literal(LiteralValue.nullValue());
  }

  /** A parameter marker: "?" for a positional one (numbered by {@code index}), "@name" for a named one. */
  public static Literal parameter(String marker, int index) {
    Literal p = new Literal(LiteralValue.empty(), marker);
    p.parameterIndex = index;
    return p;
  }

  @Override
  public LiteralValue getValue() {
    return value;
  }

  public boolean isParameter() {
    return parameterName != null;
  }

  /** The parameter's marker ("?" or "@name"), or null for a constant. */
  public String getParameterName() {
    return parameterName;
  }

  public String getName() {
    return parameterName;
  }

  /** The value (its type and text). */
  public LiteralValue getType() {
    return value;
  }

  /** The position of a parameter among the statement's parameters (0-based), or -1. */
  public int getParameterIndex() {
    return parameterIndex;
  }

  public int getSqlType() {
    return value.getSqlType();
  }

  public String asString() {
    return value.asString();
  }

  @Override
  public String getText() {
    return isParameter() ? parameterName : super.getText();
  }

  @Override
  public boolean isLiteral() {
    return !isParameter();
  }

  @Override
  public boolean isNullLiteral() {
    return !isParameter() && value.isNull();
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  public String toSql() {
    return isParameter() ? parameterName : value.toSql();
  }

  @Override
  public Object clone() {
    Literal copy = new Literal((LiteralValue) value.clone(), parameterName);
    copy.parameterIndex = parameterIndex;
    copy.copyFrom(this);
    return copy;
  }
}
