package ZenteVan;

/** A named entry with an integer value (a parameter or an item index) added to a client's request. */
public class ItemEntry {
	private final String name;
	private final int value;

	public ItemEntry(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}
}
