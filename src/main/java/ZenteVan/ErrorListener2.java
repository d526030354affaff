package ZenteVan;

/**
 * Receives the errors a component reports as exceptions.
 */
public interface ErrorListener2
{
	public void onError(Exception e);
}
