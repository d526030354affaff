package ZenteVan;

/**
 * Receives what an XmlWriter writes, with the depth it was set to, and the end of its output.
 */
interface XmlOutputListener
{
	void onOutput(int depth, String data);

	void onFinished(int depth);
}
