/*
 * A context listener whose init and close callbacks both do nothing.
 */
package ZenteVan;

class NoOpListener implements ContextListener {
	@Override
	public void onInit(ExecutionContext5 context, LogTarget target) throws SqlException {
	}

	@Override
	public void onClose(ExecutionContext5 context) throws SqlException {
	}
}
