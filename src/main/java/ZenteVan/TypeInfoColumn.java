package ZenteVan;

/** A column of the type-info rows TypeInfoBuilder builds: its name, size and JDBC type. */
public class TypeInfoColumn
{
	public final String name;
	public final int size;
	public final int sqlType;

	public TypeInfoColumn(String name, int size, int sqlType)
	{
		this.name = name;
		this.size = size;
		this.sqlType = sqlType;
	}
}
