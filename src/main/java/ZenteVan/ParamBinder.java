package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the columns of the result a query describes, one per select expression (see
 * ExpressionTranslator), with the parameter markers the statement has; an expression it cannot
 * describe sets the error.
 */
public class ParamBinder
{
	private final boolean flexibleSchema;
	private final List<ColumnInfo> schema = new ArrayList<ColumnInfo>();
	private List<Literal> parameterMetadata = new ArrayList<Literal>();
	private Expression2 startRows;
	private Exception error;

	/** @param flexibleSchema whether a parameter of unknown type is taken as text */
	public ParamBinder(boolean flexibleSchema)
	{
		this.flexibleSchema = flexibleSchema;
	}

	public boolean isFlexibleSchema()
	{
		return flexibleSchema;
	}

	/** The OFFSET of the query (the first row it returns), or null. */
	public void setStartRows(Expression2 startRows)
	{
		this.startRows = startRows;
	}

	public Expression2 getStartRows()
	{
		return startRows;
	}

	/** The parameter markers of the statement. */
	public void setParameterMetadata(List<Literal> parameters)
	{
		this.parameterMetadata = parameters != null ? parameters : new ArrayList<Literal>();
	}

	/** The marker of a parameter of the statement, or null when the statement has none of that name. */
	public Literal findParameter(Literal marker)
	{
		for (Literal p : parameterMetadata)
		{
			if (p == marker || StringUtil.equalsIgnoreCase(p.getParameterName(), marker.getParameterName()))
				return p;
		}
		return null;
	}

	public void addColumn(ColumnInfo column)
	{
		schema.add(column);
	}

	public ColumnInfo[] getSchema()
	{
		return schema.toArray(new ColumnInfo[0]);
	}

	public void setError(Exception error)
	{
		if (this.error == null)
			this.error = error;
	}

	public Exception getError()
	{
		return error;
	}
}
