package ZenteVan;

/**
 * Events of the SSH adapter (SshAdapter): items and records added, changed, removed, entries, messages.
 */
public interface AdapterListener
{
	void onItemUpdated(String name, String delta, int offset, String bytes);
	void onItemRemoved(String name, String delta, String bytes);
	void onCompleted();
	void onItemAdded(String name, String delta, int depth, String bytes);
	void onError(int depth, String bytes);
	void onPropertyChanged(String name, String delta);
	void onRecordUpdated(String name, String delta, String timestamp, String bytes);
	void onItemRenamed(String name, String delta, String bytes);
	void onItemCreated(String name, String delta, String bytes);
	void onMessage(String name);
	void onRecordAdded(String name, String delta, String timestamp, String bytes);
	void onEntryReceived(int depth, String name, int sourceNode, String delta, String timestamp, String isLong, String parentKey, int bytes);
}
