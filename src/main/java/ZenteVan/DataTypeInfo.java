package ZenteVan;

/** A data type of a cache database, as a dialect lists it (the rows of getTypeInfo). */
public class DataTypeInfo {
	public String typeName;
	public int dataType;
	/** The java.sql.Types code when dataType is a database-specific code, else 0. */
	public int standardType;
	public int precision;
	public String createFormat;
	public String createParams;
	public String localTypeName;
	public boolean aggregatable;
	public boolean searchable;
	public String literalPrefix;
	public String literalSuffix;
}
