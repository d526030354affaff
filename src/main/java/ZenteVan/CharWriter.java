/*
 * Sink that takes len characters of b starting at off.
 */
package ZenteVan;

interface CharWriter {
	void write(char[] b, int off, int len) throws Exception;
}
