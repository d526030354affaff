package ZenteVan;

/**
 * A column of a statement's result described as an output parameter of the statement: its name,
 * parameter mode (DatabaseMetaData's procedureColumn code), JDBC type, size, scale, radix and
 * nullability.
 */
public class OptionItem
{
	public final String name;
	public final int mode;
	public final int type;
	public final int size;
	public final int scale;
	public final int radix;
	public final int nullable;

	public OptionItem(String name, int mode, int type, int size, int scale, int radix, int nullable)
	{
		this.name = name;
		this.mode = mode;
		this.type = type;
		this.size = size;
		this.scale = scale;
		this.radix = radix;
		this.nullable = nullable;
	}
}
