/*
 * Pairs a name with an array of string values and stores the array's length.
 */
package ZenteVan;

class StringListEntry {
	public String name = "";
	public int count = 0;
	public String[] values = new String[0];

	StringListEntry(String name, String[] values) {
		this.name = name;
		// A null values array throws NullPointerException here.
		this.count = values.length;
		this.values = values;
	}
}
