package ZenteVan;

/** The column bindings a BindingFilter works on: the bindings given, and those the filter keeps. */
public class BindingSet {
	/** The columns to filter. */
	public ColumnInfo[] bindings;
	/** The columns the filter kept. */
	public ColumnInfo[] resolvedBindings;
}
