/*
 * Declares one callback that takes a status code and its message.
 */
package ZenteVan;

public interface StatusListener2
{
	// ---------------------------------------------------------------------------
	public void onStatus(int iCode, String msg);
}
