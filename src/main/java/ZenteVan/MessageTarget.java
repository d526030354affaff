package ZenteVan;

/** Where a row sink (RowSink2) passes its messages. */
public interface MessageTarget
{
	void addMessage(String message);
}
