package ZenteVan;

/**
 * The kinds of value in a JSON-like tree of AttributeBase nodes (as read from an Avro schema).
 */
public enum Element
{
	CString,
	Number,
	Boolean,
	Null,
	Object,
	Array
}
