package ZenteVan;

/**
 * Events of a SoapEngine, forwarded by its SoapClient to the handler set on it.
 */
public interface SoapListener
{
	void setIndexedValue(int index, String libraryVersion);

	void setNamedIndex(String name, int outLength, String warningMessage);

	void setFlaggedValue(int matchVersion, String libraryVersion);

	void setFlag(int nullFlag);

	void setTaggedValue(int tag, String libraryVersion);

	void setPair(String name, String libraryVersion);

	void setTriple(int type, String name, String libraryVersion);

	void setFlags(String name, boolean[] value);

	void setSextet(String name, String extra, String alias, String tableName, String code, boolean defined);

	void setBytes(byte[] pictureFormat, String physicalName, String formatCode, String protocolFormat,
		boolean[] data);

	void setText(String filePath);

	void setCount(int level);

	void setLongValue(int fieldCount, long value, int dataType);
}
