package ZenteVan;

class RowBatchAdapter implements BatchListener {
	
	ResultListener listener;
	
	public RowBatchAdapter(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onNames(String[] columnNames, boolean[] nullables) {
	}

	@Override
	public void onSchema(String columnName, int type, int columnSize, String typeName, boolean[] nullables) {
	}

	@Override
	public void onMask(int typeCode, boolean[] nullables) {
	}

	@Override
	public void onCode(int version) {
	}
	
	@Override
	public void onBatch(byte[] data, String key, long startingIndex, int rowCount) {
		if (this.listener != null) {
			this.listener.onBatchRows(startingIndex, rowCount);
		}
	}
}
