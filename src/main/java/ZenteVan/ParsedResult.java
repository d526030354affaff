/*
 * Holds the column descriptors and option items it was built with; both getters declare Exception
 * but only return the fields.
 */
package ZenteVan;

public class ParsedResult {

	private final ColumnDescriptor2[] components;

	private final OptionItem[] options;

	public ParsedResult(ColumnDescriptor2[] components, OptionItem[] options)
	{
		this.components = components;
		this.options = options;
	}

	public ColumnDescriptor2[] getComponents() throws Exception {
		return components;
	}

	public OptionItem[] getOptions() throws Exception {
		return options;
	}

}
