/*
 * Lists the kinds of database metadata object, plus a Root entry.
 */
package ZenteVan;

public enum MetadataType {
	Catalogs, Schemas, Tables, Views, Procedures, Functions, Columns, Indexes, SpParameters, FunctionParameters, PrimaryKeys, ImportedForeignKeys, ExportedForeignKeys, Root
}
