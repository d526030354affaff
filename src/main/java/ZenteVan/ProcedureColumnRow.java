package ZenteVan;

import java.util.List;

/**
 * A procedure column (parameter) as the cache's ProcedureColumns metadata table keeps it
 * (ProcedureColumnsMetadata.readRows): its place, procedure, mode, type and extra information
 * (a flat list of alternating keys and values).
 */
final class ProcedureColumnRow
{
	public final int ordinal;
	public final String id;
	public final String catalog;
	public final String schema;
	public final String procedure;
	public final String name;
	public final int paramType;
	public final int dataType;
	public final int columnSize;
	public final int precision;
	public final int scale;
	public final boolean nullable;
	public final boolean required;
	public final String typeName;
	public final String description;
	public final List<String> extraInfo;

	public ProcedureColumnRow(int ordinal, String id, String catalog, String schema, String procedure, String name,
			int paramType, int dataType, int columnSize, int precision, int scale, boolean nullable, boolean required,
			String typeName, String description, List<String> extraInfo)
	{
		this.ordinal = ordinal;
		this.id = id;
		this.catalog = catalog;
		this.schema = schema;
		this.procedure = procedure;
		this.name = name;
		this.paramType = paramType;
		this.dataType = dataType;
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
		this.required = required;
		this.typeName = typeName;
		this.description = description;
		this.extraInfo = extraInfo;
	}
}
