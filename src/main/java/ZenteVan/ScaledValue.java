/*
 * A column value that also carries a scale, with its type taken from ColumnType.typeOf(value).
 */
package ZenteVan;

public class ScaledValue extends ColumnType implements QueryResult {
	private int scale;

	public ScaledValue(Object value) {
		this(value, -99, false);
	}

	public ScaledValue(Object value, int scale, boolean frozen) {
		super(value, null, ColumnType.typeOf(value), frozen);
		this.scale = scale;
	}

	@Override
	public int getScale() {
		return scale;
	}

	protected ScaledValue copyWith(int newScale, boolean newFrozen) {
		// Checks.require must pass (there must be entries), and a new instance is returned rather
		// than this one changed.
		Checks.require(!hasNoEntries());
		return new ScaledValue(getValue(), newScale, newFrozen);
	}
}
