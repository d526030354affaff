/*
 * Receives callbacks for element starts and ends, attributes, text, comments, CDATA, processing
 * instructions, entities, namespaces, doctype and attribute declarations, and errors reported with
 * a line number.
 */
package ZenteVan;

public interface TextEventHandler {

    void attribute(String elementName, String attributeName, String value, boolean specified);

    void startElement(String elementName);

    void endElement(String elementName);

    void text(String data);

    void error(int lineNumber, String errorMessage);

    void namespaces(String prefix, String[] userNames);

    void doctype(String systemId, String dtd);

    void attributeDecl(String name, String attributeName, String type, boolean required);

    void comment(String data);

    void processingInstruction(String name);

    void cdata(String data);

    void entity(String name, String value);
}
