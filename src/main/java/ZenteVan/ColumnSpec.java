/*
 * Immutable metadata record for one result column, set once by a constructor and read through
 * public final fields; the Boolean and Integer fields may hold null.
 */
package ZenteVan;

public class ColumnSpec
{
	public final String name;
	public final int precision;
	public final int scale;
	public final int length;
	public final String catalog;
	public final String schema;
	public final String table;
	public final int displaySize;
	public final Boolean autoIncrement;
	public final int ordinal;
	public final Boolean caseSensitive;
	public final Boolean searchable;
	public final Boolean signed;
	public final String label;
	public final Integer maxValue;
	public final Integer minValue;
	public final Integer typeCode;
	public final Integer flags;
	public final Integer nullable;
	
	/**
	 * Shorter form that passes precision again as scale and passes null for nullable. For example,
	 * a precision of 10 yields both precision 10 and scale 10.
	 */
	public ColumnSpec(final String name, final int precision, final int length, final String catalog, final String schema, final String table, final int displaySize, final Boolean autoIncrement, final int ordinal, final Boolean caseSensitive, final Boolean searchable, final Boolean signed, final String label, final Integer maxValue, final Integer minValue, final Integer typeCode, final Integer flags) {
		this(name, precision, length, catalog, schema, table, displaySize, autoIncrement, ordinal, caseSensitive, searchable, signed, label, maxValue, minValue, precision, typeCode, flags, null);
	}
	
	/**
	 * Parameter order differs from field order: scale comes after minValue and before typeCode, so
	 * a caller must put it in that position and not next to precision.
	 */
	public ColumnSpec(final String name, final int precision, final int length, final String catalog, final String schema, final String table, final int displaySize, final Boolean autoIncrement, final int ordinal, final Boolean caseSensitive, final Boolean searchable, final Boolean signed, final String label, final Integer maxValue, final Integer minValue, final int scale, final Integer typeCode, final Integer flags, final Integer nullable) {
		this.name = name;
		this.precision = precision;
		this.length = length;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.displaySize = displaySize;
		this.autoIncrement = autoIncrement;
		this.ordinal = ordinal;
		this.caseSensitive = caseSensitive;
		this.searchable = searchable;
		this.signed = signed;
		this.label = label;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.scale = scale;
		this.typeCode = typeCode;
		this.flags = flags;
		this.nullable = nullable;
	}
}
