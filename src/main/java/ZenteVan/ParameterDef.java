package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of a parameter of a stored procedure (a row of its procedure columns): its
 * ordinal, names, mode (DatabaseMetaData's procedureColumn code: IN 1, INOUT 2, result 3, OUT 4,
 * return value 5), JDBC type, size, decimal digits, radix, nullability, whether the call must give
 * it, and its extra properties (name, value...; its default value under "default").
 */
public class ParameterDef
{
	private final String name;
	private final String ownerName;
	private final int mode;
	private final int dataType;
	private final int columnSize;
	private final int decimalDigits;
	private final int nullable;
	private final boolean required;
	private final List<String> properties;

	public ParameterDef(int ordinal, String name, String shortName, String ownerName, String printName,
			String boundName, int mode, int dataType, int columnSize, int decimalDigits, int radix, int nullable,
			boolean required, List<String> properties, String defaultValue, String[] enumValues)
	{
		this.name = name;
		this.ownerName = ownerName;
		this.mode = mode;
		this.dataType = dataType;
		this.columnSize = columnSize;
		this.decimalDigits = decimalDigits;
		this.nullable = nullable;
		this.required = required;
		if (defaultValue != null)
		{
			List<String> all = new ArrayList<String>();
			if (properties != null)
				all.addAll(properties);
			all.add("default");
			all.add(defaultValue);
			properties = all;
		}
		this.properties = properties;
	}

	public String getName()
	{
		return name;
	}

	/** The procedure the parameter belongs to (overloads of a procedure have their own). */
	public String getOwnerName()
	{
		return ownerName;
	}

	public int getMode()
	{
		return mode;
	}

	/** The JDBC type (java.sql.Types). */
	public int getDataType()
	{
		return dataType;
	}

	/** The size, or the precision of a number. */
	public int getColumnSize()
	{
		return columnSize;
	}

	/** The scale of a number. */
	public int getDecimalDigits()
	{
		return decimalDigits;
	}

	/** DatabaseMetaData's procedureNoNulls (0), procedureNullable (1) or procedureNullableUnknown (2). */
	public int getNullable()
	{
		return nullable;
	}

	/** True when a call must give a value for the parameter. */
	public boolean isRequired()
	{
		return required;
	}

	/** The extra property of that name (ignoring case), or null. */
	public String getProperty(String name)
	{
		return ListUtils.getProperty(properties, name);
	}
}
