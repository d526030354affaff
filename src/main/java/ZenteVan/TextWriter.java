/*
 * Write operations for text output: names, values, typed columns, comments, indentation, arrays,
 * open and close markers, attributes, elements and name-value pairs.
 */
package ZenteVan;

public interface TextWriter {
	void writeName(String value);
	
	void writeValue(String value);
	
	void writeColumn(String name, String value, String dataType, boolean includeTypes);

	void writeComment(String value);

	void writeIndent(int level, String requestedIndent);

	void writeArray(String name, String[] values);

	void writeOpen(String name);

	void writeClose(String name);

	void writeText(String value);

	void writeAttribute(String name, String value);

	void writeElement(String name, String value, String dataType, boolean encoded);

	void writePair(String name, String value);
}
