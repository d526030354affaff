package ZenteVan;

import java.util.Vector;

/**
 * The description of a script operation: its name and its input and output columns
 * (PropertyInfo); a column named "*" stands for any column.
 */
public class Operation
{
	public String name;

	/** The input columns (PropertyInfo). */
	public final Vector inputColumns = new Vector();

	/** The output columns (PropertyInfo). */
	public final Vector outputColumns = new Vector();

	public Operation(String name)
	{
		this.name = name;
	}
}
