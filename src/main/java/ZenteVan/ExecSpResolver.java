package ZenteVan;

import java.util.Vector;

/**
 * The ExecSp table function (SELECT ... FROM ExecSp('procedure call')): its first argument is the
 * stored procedure call whose rows are the rows of the query.
 */
public final class ExecSpResolver
{
	private ExecSpResolver()
	{
	}

	/** The procedure call the first argument of ExecSp gives (a constant text). */
	public static String resolveSource(Literal argument) throws Exception
	{
		String source = argument.isParameter() ? null : argument.asString();
		if (StringUtil.isEmpty(source))
			throw ErrorBuilder.create(ErrorCategory.STMT, "The first parameter of the ExecSP TableValueFunction must be the procedure to execute.");
		return source;
	}

	/** Runs the procedure call on the session and gives its rows. */
	public static RowCursor execute(ConnectionSettings2 session, QuerySource query, String source) throws Exception
	{
		if (StringUtil.isEmpty(source))
			throw ErrorBuilder.create(ErrorCategory.STMT, "There are no parameters specified in the ExecSP TableValueFunction.");
		String sql = source.trim();
		String head = sql.split("\\s+", 2)[0].toUpperCase();
		if (!head.equals("EXEC") && !head.equals("EXECUTE") && !head.equals("CALL"))
			sql = "EXEC " + sql;
		RowSource rows = new TaskBuilder().create(session, SqlQuery.parse(sql)).execute(new QuerySettings());
		if (rows instanceof RowCursor)
			return (RowCursor) rows;
		ColumnInfo[] columns = rows.getColumnDefinitions();
		Vector<Vector> data = new Vector<Vector>();
		rows.isRowSelected(-1);
		while (rows.moveNext())
		{
			Vector row = new Vector();
			for (int i = 0; i < columns.length; i++)
				row.add(rows.getObject(i));
			data.add(row);
		}
		rows.close();
		return new TaskRunner(session, null).load(columns, data).getCursor();
	}
}
