/*
 * Plain data holder for one schema field's properties, with no behavior.
 */
package ZenteVan;

class SchemaField {

	public String name;
	public String type;
	public String mode;
	public String description;
	public String defaultValue;
	public boolean nullable;
	public boolean repeated;

}
