package ZenteVan;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A function call, and the operator forms the parser writes as calls: CAST(x AS type) is CAST with the
 * type name as a second argument, CASE keeps its WHEN/THEN/ELSE parts as arguments, and arithmetic,
 * concatenation, NOT, BETWEEN and EXISTS are calls of the operator's name in their own form.
 */
public class FunctionCall extends BaseExpression {

  /** How the call is written in SQL. */
  public enum Form { CALL, INFIX, PREFIX, CAST, CASE, BETWEEN, NOT_BETWEEN, EXISTS, LIST }

  private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX",
      "COUNT_BIG", "STDEV", "STDDEV", "VARIANCE", "VAR", "GROUP_CONCAT", "STRING_AGG", "ARRAY_AGG", "ANY_VALUE",
      "APPROX_COUNT_DISTINCT", "LOGICAL_AND", "LOGICAL_OR", "COUNTIF", "BIT_AND", "BIT_OR", "BIT_XOR"));

  private final String functionName;
  private final String qualifier;
  private final ExpressionList<Expression2> arguments;
  private Form form = Form.CALL;
  private boolean distinct;
  private boolean caseHasOperand;
  private boolean caseHasElse;
  private String over;

  public FunctionCall(String name, ExpressionList<? extends Expression2> arguments) {
    this(name, null, arguments);
  }

  public FunctionCall(String name, String qualifier, ExpressionList<? extends Expression2> arguments) {
    super(name, null, false);
    this.functionName = name;
    this.qualifier = qualifier;
    this.arguments = arguments == null ? new ExpressionList<Expression2>() : new ExpressionList<Expression2>(arguments);
  }

  /** An operator written between (INFIX) or before (PREFIX) its operands, e.g. a + b or NOT a. */
  public static FunctionCall operator(String op, Form form, Expression2... operands) {
    BinaryOperator binary = form == Form.INFIX && operands.length == 2 ? BinaryOperator.fromSymbol(op) : null;
    if (binary != null) return new BinaryExpression(binary, operands[0], operands[1]);
    if (form == Form.LIST) return new ArgumentList(operands);
    FunctionCall call = new FunctionCall(op, ExpressionList.of(operands));
    call.form = form;
    return call;
  }

  /** CASE [operand] WHEN w THEN t ... [ELSE e] END: the arguments are operand?, w1, t1, ..., else? */
  public static FunctionCall caseOf(Expression2 operand, ExpressionList<Expression2> whenThen, Expression2 elseValue) {
    ExpressionList<Expression2> args = new ExpressionList<Expression2>();
    if (operand != null) args.add(operand);
    args.addAll(whenThen);
    if (elseValue != null) args.add(elseValue);
    FunctionCall call = new FunctionCall("CASE", args);
    call.form = Form.CASE;
    call.caseHasOperand = operand != null;
    call.caseHasElse = elseValue != null;
    return call;
  }

  /** CAST(value AS typeName). */
  public static FunctionCall cast(Expression2 value, String typeName) {
    FunctionCall call = new FunctionCall("CAST", ExpressionList.of(value, new Literal(LiteralValue.ofString(typeName))));
    call.form = Form.CAST;
    return call;
  }

  @Override
  public String getName() {
    return functionName;
  }

  public String getQualifier() {
    return qualifier;
  }

  public ExpressionList<Expression2> getArguments() {
    return arguments;
  }

  public ExpressionList<Expression2> getParameters() {
    return arguments;
  }

  public Form getForm() {
    return form;
  }

  public boolean isDistinct() {
    return distinct;
  }

  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  /** The window of an analytic call as written after OVER, or null. */
  public String getOver() {
    return over;
  }

  public void setOver(String over) {
    this.over = over;
  }

  /** For CAST: the target type's name. */
  public String getCastType() {
    return form == Form.CAST ? ((Literal) arguments.get(1)).asString() : null;
  }

  public boolean hasCaseOperand() {
    return caseHasOperand;
  }

  public boolean hasCaseElse() {
    return caseHasElse;
  }

  @Override
  public boolean isAggregate() {
    if (form == Form.CALL && over == null && AGGREGATES.contains(functionName.toUpperCase())) {
      return true;
    }
    for (Expression2 arg : arguments) {
      if (arg != null && arg.isAggregate()) return true;
    }
    return false;
  }

  @Override
  public boolean isConstant() {
    if (form == Form.EXISTS || isAggregate()) return false;
    for (Expression2 arg : arguments) {
      if (arg == null || !arg.isConstant()) return false;
    }
    return form != Form.CALL;
  }

  @Override
  public boolean isComplex(boolean ignorePrecedence) {
    return form == Form.INFIX || form == Form.BETWEEN || form == Form.NOT_BETWEEN || (form == Form.PREFIX && !ignorePrecedence);
  }

  private static String operand(Expression2 e) {
    return e.isComplex(false) ? "(" + e.toSql() + ")" : e.toSql();
  }

  @Override
  public String toSql() {
    StringBuilder sb = new StringBuilder();
    switch (form) {
      case INFIX:
        for (int i = 0; i < arguments.size(); i++) {
          if (i > 0) sb.append(' ').append(functionName).append(' ');
          sb.append(operand(arguments.get(i)));
        }
        return sb.toString();
      case PREFIX:
        sb.append(functionName);
        if (Character.isLetter(functionName.charAt(0))) sb.append(' ');
        return sb.append(operand(arguments.get(0))).toString();
      case CAST:
        return "CAST(" + arguments.get(0).toSql() + " AS " + getCastType() + ")";
      case BETWEEN:
      case NOT_BETWEEN:
        return operand(arguments.get(0)) + (form == Form.NOT_BETWEEN ? " NOT BETWEEN " : " BETWEEN ")
            + operand(arguments.get(1)) + " AND " + operand(arguments.get(2));
      case EXISTS:
        return "EXISTS " + arguments.get(0).toSql();
      case LIST:
        if (arguments.size() == 1 && arguments.get(0) instanceof WrappedExpression) return arguments.get(0).toSql();
        return "(" + arguments.toSql() + ")";
      case CASE: {
        sb.append("CASE");
        int i = 0;
        if (caseHasOperand) sb.append(' ').append(arguments.get(i++).toSql());
        int end = arguments.size() - (caseHasElse ? 1 : 0);
        for (; i + 1 < end; i += 2) {
          sb.append(" WHEN ").append(arguments.get(i).toSql()).append(" THEN ").append(arguments.get(i + 1).toSql());
        }
        if (caseHasElse) sb.append(" ELSE ").append(arguments.get(arguments.size() - 1).toSql());
        return sb.append(" END").toString();
      }
      default:
        if (qualifier != null) sb.append(qualifier).append('.');
        sb.append(functionName).append('(');
        if (distinct) sb.append("DISTINCT ");
        sb.append(arguments.toSql()).append(')');
        if (over != null) sb.append(" OVER (").append(over).append(')');
        return sb.toString();
    }
  }

  @Override
  public Object clone() {
    FunctionCall copy = new FunctionCall(functionName, qualifier, arguments.deepCopy());
    copy.form = form;
    copy.distinct = distinct;
    copy.caseHasOperand = caseHasOperand;
    copy.caseHasElse = caseHasElse;
    copy.over = over;
    copy.copyFrom(this);
    return copy;
  }
}
