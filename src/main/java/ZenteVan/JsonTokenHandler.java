package ZenteVan;

import java.util.HashMap;

/**
 * Builds result rows from the JSON events of the "rows" array of a BigQuery reply (rows of
 * {"f":[{"v":...},...]} cells). ConnectorCommand feeds it the parser's events while in "rows";
 * the rows go to the context's output item, or to a page queue when one is set.
 */
public interface JsonTokenHandler {
	void setSchema(FieldSchema schema);

	/** The number of rows read so far (counting from setRowCount). */
	int getRowCount();

	/** Sends the rows still held (the last page) to the queue. */
	void flush();

	void setRowCount(int count);

	/** The number of rows after which the rest is skipped, or -1. */
	void setRowLimit(int value);

	void setContext(ExecutionContext4 context);

	/** Column key to column ordinal. */
	void setFieldMap(HashMap map);

	/** For each schema node (depth first, the root first): the size of its subtree. */
	void setSubtreeSizes(int[] positions);

	/** For each schema node: the number of columns it covers. */
	void setChildCounts(int[] counts);

	/** For each schema node: whether its value is kept whole (an array or a record as JSON text). */
	void setNullable(boolean[] nullable);

	void setColumns(String[] columns);

	/** For each schema node: its type code (ConnectorCommand.getTypeCode). */
	void setFieldTypes(int[] fieldTypes);

	void setQueue(PageDownloadQueue queue);

	/** True when the events so far close every bracket opened: the rows array has ended. */
	boolean isIdle();

	/** Throws the error met while building rows, if any. */
	void checkError() throws SqlException;

	void onValue(String value);

	void onStartToken(String token);

	void onEndToken(String token);

	/** An array of the given size ended (for handlers that count arrays). */
	void onArray(int numberOfValues, String arrayName);

	void onFieldName(String fieldName);

	void onObjectName(String objectName);

	void onBegin();

	void onFinish();
}
