package ZenteVan;

/**
 * How JsonDocument.put writes a value at a path: SET makes the path (and the objects above it)
 * and sets its value, replacing the one there.
 */
public enum JsonSetMode
{
	SET
}
