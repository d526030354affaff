/*
 * Callback interface for results: columns, tables, indexes, views, schemas, parameters, rows,
 * objects, warnings and failures. Every callback except onComplete may throw any Exception;
 * onComplete declares none, so it is the one call an implementer must finish without checked
 * failures.
 */
package ZenteVan;

public interface ResultListener2
{
  public abstract void onColumn(Connection2 connection, String name, boolean flag, int index)
    throws Exception;

  public abstract void onTable(Connection2 connection, String name)
    throws Exception;

  public abstract void onIndex(Connection2 connection, String name, int index)
    throws Exception;

  public abstract void onView(Command2 command, String name)
    throws Exception;

  public abstract void onSchema(String name)
    throws Exception;

  public abstract void onFailure(Exception exception, RowCursor cursor)
    throws Exception;

  public abstract void onParameter(String name, ParameterDef parameter)
    throws Exception;

  public abstract void onWarning(int code, String message)
    throws Exception;

  public abstract void onRow(QueryNode row, QueryClause clause)
    throws Exception;

  public abstract void onObject(Connection2 connection)
    throws Exception;

  public abstract void onComplete();
}
