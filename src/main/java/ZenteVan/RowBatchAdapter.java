/*
 * Passes only onBlob on to the wrapped ResultListener, and only when that listener is not null.
 * Column names, metadata, null flags and row-index callbacks are accepted and ignored.
 */
package ZenteVan;

class RowBatchAdapter implements ResultListener {
	
	ResultListener listener;
	
	public RowBatchAdapter(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onColumnNames(String[] columnNames, boolean[] nullables) {
	}

	@Override
	public void onColumnMetadata(String columnName, int type, int columnSize, String typeName, boolean[] nullables) {
	}

	@Override
	public void onColumnNulls(int typeCode, boolean[] nullables) {
	}

	@Override
	public void onRowIndex(int version) {
	}
	
	@Override
	public void onBlob(byte[] data, String key, long startingIndex, int rowCount) {
		if (this.listener != null) {
			this.listener.onBlob(data, key, startingIndex, rowCount);
		}
	}
}
