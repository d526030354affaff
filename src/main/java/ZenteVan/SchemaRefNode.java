package ZenteVan;

/** Two queries combined by UNION [ALL], EXCEPT or INTERSECT, with the ORDER BY / LIMIT of the whole. */
public class SchemaRefNode extends RootNode {
  private RootNode left;
  private RootNode right;
  private String operator;

  public SchemaRefNode(Object dialect, RootNode left, String operator, RootNode right) {
    super(dialect);
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public RootNode getLeft() {
    return left;
  }

  public RootNode getRight() {
    return right;
  }

  /** UNION, UNION ALL, EXCEPT or INTERSECT. */
  public String getOperatorText() {
    return operator;
  }

  public SetOperatorType getSetOperator() {
    return SetOperatorType.fromText(operator);
  }

  public boolean isAll() {
    return operator.endsWith("ALL");
  }

  /** The columns of the combined rows: those of the left query. */
  @Override
  public ExpressionList<BaseExpression> getColumns() {
    return left.getColumns();
  }

  @Override
  public ConnectionHandle2 getFrom() {
    return left.getFrom();
  }

  @Override
  public void serializeTo(Serializer out) throws Exception {
    out.write(left.toSql()).write(" " + operator + " ").write(right.toSql());
    writeTail(out);
  }

  @Override
  protected void copyFrom(Command2 source) {
    SchemaRefNode s = (SchemaRefNode) source;
    left = (RootNode) s.left.clone();
    right = (RootNode) s.right.clone();
    operator = s.operator;
    super.copyFrom(source);
  }

  @Override
  public Object clone() {
    SchemaRefNode copy = new SchemaRefNode(dialect, null, operator, null);
    copy.copyFrom(this);
    return copy;
  }
}
