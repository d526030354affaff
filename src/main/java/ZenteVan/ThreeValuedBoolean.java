/*
 * Three-valued logic over TRUE, FALSE and UNKNOWN, where UNKNOWN holds a null value and prints as
 * ColumnType.NULL_VALUE.
 */
package ZenteVan;

public class ThreeValuedBoolean extends ColumnType
{
  public static ThreeValuedBoolean TRUE = new ThreeValuedBoolean(true);
  public static ThreeValuedBoolean FALSE = new ThreeValuedBoolean(false);
  public static ThreeValuedBoolean UNKNOWN = new ThreeValuedBoolean();

  public static ThreeValuedBoolean logicalOr(QueryResult left, QueryResult right)
  {
    // TRUE on either side wins; FALSE needs both sides FALSE; otherwise UNKNOWN. Example: FALSE or
    // UNKNOWN gives UNKNOWN.
    if( (left.equals(TRUE) || right.equals(TRUE)) )
    { return TRUE; }
    else if( left.equals(FALSE) && right.equals(FALSE) )
    { return FALSE; }
    else
    { return UNKNOWN; }
  }

  public static ThreeValuedBoolean logicalAnd(QueryResult left, QueryResult right)
  {
    // FALSE on either side wins; TRUE needs both sides TRUE. Example: TRUE and UNKNOWN gives
    // UNKNOWN.
    if( left.equals(TRUE) && right.equals(TRUE) )
    { return TRUE; }
    else if( left.equals(FALSE) || right.equals(FALSE) )
    { return FALSE; }
    else
    { return UNKNOWN; }
  }

  private ThreeValuedBoolean()
  {
    super(null, null);
  }

  private ThreeValuedBoolean(Boolean value)
  {
    super(value, (value == null ? ColumnType.NULL_VALUE.toString() : (value.booleanValue() ? "true" : "false")));
  }

  @Override
  public String toString()
  {
    return this.getValue() == null ? ColumnType.NULL_VALUE.toString() : super.toString();
  }

  @Override
  public int hashCode()
  {
    Object value = this.getValue();
    // Gives each state a fixed code: null gives Integer.MIN_VALUE + 1, true gives
    // Integer.MAX_VALUE, false gives 0.
    return value == null ? (-2147483648 + 1) : (((Boolean)value).booleanValue() ? (2147483647) : (0));
  }
}
