/*
 * Reads fixed-width binary decimals from a table's data. Row i's bytes start at i times the width,
 * and unless the table's root offset is 2 they are reversed before BinaryReader turns them into a
 * decimal with the given scale and precision.
 */
package ZenteVan;

class ReversedByteReader extends FixedFieldBase {
	private int byteSize;

	private int scale;

	private int precision;

	public ReversedByteReader(FlatTableView table, int precision, int scale,
			int byteSize) {
		super(table);
		this.scale = scale;
		this.precision = precision;
		// byteSize is passed in bits and stored in bytes: 128 becomes 16, so row 3 starts at byte
		// 48.
		this.byteSize = byteSize / 8;
	}

	@Override
	public Object readValue(int rowIndex) throws Exception {
		return getBigDecimal(rowIndex);
	}

	@Override
	public Object getBigDecimal(int rowIndex) throws Exception {
		int start = rowIndex * byteSize;
		byte[] bytes = data.getBytes(start, byteSize);
		if (getTable().getRootOffset() == 2)
			return BinaryReader.toBigDecimal(bytes, scale, precision);
		reverseBytes(bytes);
		return BinaryReader.toBigDecimal(bytes, scale, precision);
	}

	@Override
	public Object getScaledDecimal(int rowIndex) throws Exception {
		int start = rowIndex * byteSize;
		byte[] bytes = data.getBytes(start, byteSize);
		if (getTable().getRootOffset() == 2)
			return BinaryReader.toScaledDecimal(bytes, scale, precision);
		reverseBytes(bytes);
		return BinaryReader.toScaledDecimal(bytes, scale, precision);
	}

	private void reverseBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length / 2; i++) {
			byte temp = bytes[bytes.length - i - 1];
			bytes[bytes.length - i - 1] = bytes[i];
			bytes[i] = temp;
		}
	}

}
