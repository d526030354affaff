package ZenteVan;

public class ScaledValue extends ValueHolder implements QueryResult {
	private int scale;

	public ScaledValue(Object value) {
		this(value, -99, false);
	}

	public ScaledValue(Object value, int scale, boolean frozen) {
		super(value, frozen);
		this.scale = scale;
	}

	@Override
	public int getScale() {
		return scale;
	}

	protected ScaledValue copyWith(int newScale, boolean newFrozen) {
		Preconditions.checkState(!isNull(), "When copied, the value must be not null");
		return new ScaledValue(getValue(), newScale, newFrozen);
	}
}
