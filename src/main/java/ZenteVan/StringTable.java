package ZenteVan;

public class StringTable extends SlicingMode {

	private String[][] table;

	String[][] getTable() {
		return table;
	}
}
