package ZenteVan;

/**
 * A node read from an XML stream, as kept in a parse tree (ParseTreeBuilder): its kind, name
 * (with prefix, namespace and local name), depth, value, and where it was read (line, column,
 * offset).
 */
class ParseNode
{
	public int kind;
	public String name;
	public int depth;
	public String prefix;
	public String namespace;
	public String localName;
	public String value;
	public int line;
	public int column;
	public int offset;
}
