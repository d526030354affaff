package ZenteVan;

abstract class ColumnDescriptor extends BaseDelimiterSet
{
	private String label = "";
	private String tableName = "";
	private String alias = "";
	/**
	 * Precision starts at 1, so a new descriptor is not unspecified until precision is set to zero
	 * or less.
	 */
	private int precision = 1;
	/**
	 * No method here assigns scale or tableName, so they keep 1 and empty.
	 */
	private int scale = 1;

	public ColumnDescriptor()
	{
	}
	/**
	 * Gets the kind of column.
	 */
	public abstract int getKind();

	/**
	 * Gets the mode of the column.
	 */
	public abstract int getMode();

	/**
	 * Gets the scale of the column (length of the decimal part).
	 */
	public int getScale()
	{
		return scale;
	}

	/**
	 * Gets the precision of the column (length of the full number).
	 */
	public int getPrecision()
	{
		return precision;
	}

	/**
	 * Sets the precision of the column (length of the full number).
	 */
	public void setPrecision(int precision)
	{
		this.precision = precision;
	}

	/**
	 * Gets the label of the column.
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Sets the label of the column.
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Gets the table which this column belongs to.
	 */
	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Gets the alias of the column.
	 */
	public String getAlias()
	{
		return alias;
	}

	/**
	 * Sets the alias of the column.
	 */
	public void setAlias(String value)
	{
		alias = value;
	}

	/**
	 * Checks if the length of the column is unspecified (precision of zero or less).
	 */
	public boolean isUnspecified()
	{
		return getPrecision() <= 0;
	}

	/**
	 * Kind and mode are not compared. Throws NullPointerException if compareTo is null or a setter
	 * stored a null label or alias.
	 */
	public boolean isSameAs(ColumnDescriptor compareTo)
	{
		return (label.equals(compareTo.label)) &&
				(tableName.equals(compareTo.tableName)) &&
				(precision == compareTo.precision) &&
				(scale == compareTo.scale) &&
				(alias.equals(compareTo.alias));
	}

	public boolean isRecord()
	{
		return getKind() == 2;
	}

}
