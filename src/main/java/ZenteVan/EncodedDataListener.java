package ZenteVan;

/**
 * Receives the compressed bytes a BitEncoder produces.
 */
interface EncodedDataListener
{
	void onEncodedData(byte[] buffer, int start, int length);
}
