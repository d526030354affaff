package ZenteVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The select list of a statement run over the rows of a source: each column named is read from the
 * source's column of that name (given by the column spec), a constant gives its value, and any other
 * expression, which the source resolves only when its options let it (SourceResolvesFunctions), is
 * described as text without a value. Strict, a column the source lacks is an error.
 */
public class ProjectionRunner implements RowCursor
{
	private final ConnectionSettings2 connection;
	private final Command2 statement;
	private final RowCursor source;
	private ColumnInfo[] columnSpec = new ColumnInfo[0];
	private SourceOptions options;
	private boolean strict = true;
	private InMemoryResultSet result;

	public ProjectionRunner(ConnectionSettings2 connection, Command2 statement, RowCursor source)
	{
		this.connection = connection;
		this.statement = statement;
		this.source = source;
	}

	public void setColumnSpec(ColumnInfo[] columnSpec)
	{
		this.columnSpec = columnSpec != null ? columnSpec : new ColumnInfo[0];
	}

	public void setOptions(SourceOptions options)
	{
		this.options = options;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	private int indexOf(String name)
	{
		for (int i = 0; i < columnSpec.length; i++)
		{
			if (StringUtil.equalsIgnoreCase(columnSpec[i].getColumnName(), name))
				return i;
		}
		return -1;
	}

	public void execute() throws Exception
	{
		List<BaseExpression> items = statement instanceof RootNode ? ((RootNode) statement).getColumns() : new ArrayList<BaseExpression>();
		List<ColumnDescriptor2> columns = new ArrayList<ColumnDescriptor2>();
		List<int[]> from = new ArrayList<int[]>();
		List<Object> constants = new ArrayList<Object>();
		boolean sourceFunctions = options == null || !"Disable".equalsIgnoreCase(String.valueOf(options.getOption(ConnectionSetting.SourceResolvesFunctions)));
		for (BaseExpression item : items)
		{
			if (item.isWildcard())
			{
				for (int i = 0; i < columnSpec.length; i++)
				{
					columns.add(ColumnDescriptor2.create(columns.size(), columnSpec[i].getTableName(), null, columnSpec[i].getColumnName(), columnSpec[i].getColumnName(), columnSpec[i]));
					from.add(new int[] { i });
					constants.add(null);
				}
				continue;
			}
			String name = item instanceof ColumnRef ? ((ColumnRef) item).getColumnName() : item.getName();
			int index = item instanceof ColumnRef || sourceFunctions ? indexOf(name) : -1;
			if (index < 0 && strict && item instanceof ColumnRef)
				throw ErrorBuilder.create(ErrorCategory.STMT, "The column {0} is not a column of the source.", name);
			ColumnInfo base = index >= 0 ? columnSpec[index]
					: item instanceof Literal && ((Literal) item).getSqlType() != Types.NULL ? new ColumnMetadata2(name, ((Literal) item).getSqlType(), 0)
					: new ColumnMetadata2(name, Types.VARCHAR, 2000);
			columns.add(ColumnDescriptor2.create(columns.size(), base.getTableName(), null, name, item.getAlias(), base));
			from.add(new int[] { index });
			constants.add(item.isConstant() ? item.getValue().asString(null) : null);
		}
		result = new InMemoryResultSet(columns.toArray(new ColumnDescriptor2[0]), TypeHandler.factory.create());
		if (source != null)
		{
			source.isRowSelected(-1);
			while (source.moveNext())
			{
				Object[] row = new Object[columns.size()];
				for (int i = 0; i < row.length; i++)
					row[i] = from.get(i)[0] >= 0 ? source.getObject(from.get(i)[0]) : constants.get(i);
				result.addRow(row);
			}
		}
	}

	private InMemoryResultSet result() throws Exception
	{
		if (result == null)
			execute();
		return result;
	}

	@Override
	public boolean nextResult() throws Exception
	{
		return result().nextResult();
	}

	@Override
	public boolean moveNext() throws Exception
	{
		return result().moveNext();
	}

	@Override
	public boolean isRowSelected(int rowIdx) throws Exception
	{
		return result().isRowSelected(rowIdx);
	}

	@Override
	public void reset() throws Exception
	{
		result().reset();
	}

	@Override
	public ColumnMetadata2[] getColumnDefinitions() throws Exception
	{
		return result().getColumnDefinitions();
	}

	@Override
	public Object getObject(int i) throws Exception
	{
		return result().getObject(i);
	}

	@Override
	public Object getValueAt(int i, int type) throws Exception
	{
		return result().getValueAt(i, type);
	}

	@Override
	public int getColumnCount()
	{
		return result == null ? 0 : result.getColumnCount();
	}

	@Override
	public int getRowCount() throws Exception
	{
		return result().getRowCount();
	}

	@Override
	public void addListener(ThrowingConsumer listener)
	{
	}
}
