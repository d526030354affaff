package ZenteVan;

/**
 * Key/value store events of an EngineCore, also the interface of a ForwardingHandler2's delegate.
 */
public interface EventListener
{
	void setBoolean(String key, boolean value);

	void setBooleans(String key, boolean[] value);

	void setStringAt(String path, int at, String value);

	void setBooleansAt(String path, int idx, boolean[] sub);

	void addStringAt(String path, int at, String child);

	void remove(String key);

	void replaceStringAt(String path, int at, String value);

	void setQualifiedStringAt(String l1, int l1o, String l2, String l2p);

	void setBlob(String key, byte[] value, String name, String type, String encoding, boolean[] flags);

	void setTable(String key, String name, String kind, int[] sizes, String[] names, String[] types, String[] values);

	void setString(String path, String value);

	void removeAll(String path);

	void setBytesAt(String ownerPath, long offset, byte[] bytes);
}
