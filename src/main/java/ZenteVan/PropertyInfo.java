package ZenteVan;

/**
 * One input or output column of a script operation (an input or attr of its api:info): its
 * name, the name it is shown under (alias; empty when the same) and its type name.
 */
public class PropertyInfo
{
	public String name;
	public String alias;
	public String typeName;

	public PropertyInfo(String name, String alias, String typeName)
	{
		this.name = name;
		this.alias = alias;
		this.typeName = typeName;
	}
}
