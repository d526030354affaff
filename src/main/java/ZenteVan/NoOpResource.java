/*
 * A Lifecycle whose open and close both do nothing.
 */
package ZenteVan;

class NoOpResource implements Lifecycle {
	@Override
	public void open() {
	}

	@Override
	public void close() throws SqlException {
	}
}
