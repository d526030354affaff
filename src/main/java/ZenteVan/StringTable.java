/*
 * Slicing mode with no restriction that exposes a two-dimensional string table.
 */
package ZenteVan;

public class StringTable extends SlicingMode {

	private String[][] table;

	StringTable() {
		super(Restriction.None);
	}

	String[][] getTable() {
		return table;
	}
}
