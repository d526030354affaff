/*
 * Holds a value together with the time it was stored, in milliseconds.
 */
package ZenteVan;

class Timestamped
{
	public long timestamp;
	public Object value;
	
	/**
	 * A negative limit never expires. Otherwise n is in seconds, so n = 5 counts as expired once
	 * 5000 ms have passed.
	 */
	public boolean isExpired(final int n) {
		return n >= 0 && System.currentTimeMillis() - this.timestamp >= n * 1000;
	}
	
	public Timestamped copy() {
		final Timestamped timestamped = new Timestamped();
		timestamped.timestamp = this.timestamp;
		// value must be an Object[]. Only the array itself is cloned; its elements are shared.
		timestamped.value = ((Object[])this.value).clone();
		return timestamped;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
}
