/*
 * Describes an integer type by its bit width and signedness, read either from fields of a flat
 * table or from fixed values given to fromFixed. getTypeCode uses both to pick a type code through
 * a lookup for each width, and createVector uses them to choose a signed or unsigned accessor.
 */
package ZenteVan;

public class IntegerEncodingType extends SizeTableBase {
	/**
	 * This is set only by fromFixed, whatever signedness is passed; when it is true, getBitWidth
	 * and isUnsigned return the fixed fields below instead of reading the table.
	 */
	private boolean unsigned;
	private int fixedBitWidth;
	private boolean fixedUnsigned;

	public IntegerEncodingType(FlatTableView base) throws Exception {
		super(base);
		table = base.getTableField();
	}

	private IntegerEncodingType() throws Exception {
		super(null);
	}

	public static IntegerEncodingType fromFixed(boolean unsigned, int bitWidth) throws Exception {
		IntegerEncodingType encodingType = new IntegerEncodingType();
		encodingType.unsigned = true;
		encodingType.fixedUnsigned = unsigned;
		encodingType.fixedBitWidth = bitWidth;
		return encodingType;
	}

	public static IntegerEncodingType fromReader(FlatTable reader) throws Exception {
		IntegerEncodingType type = new IntegerEncodingType();
		// The reader is set directly, so later reads of field slots 4 and 6 come from it.
		type.table = reader;
		return type;
	}

	@Override
	public ValueAccessor createVector() throws Exception {
		if (isUnsigned()) {
			return new UnsignedIntAccessor(view, this.getBitWidth());
		} else {
			return new SignedIntAccessor(view, this.getBitWidth());
		}
	}

	/** Maps the given kind to a type code using this type's bit width and signedness. */
	@Override
	protected int getTypeCode(int flags) throws Exception {
		int bits = this.getBitWidth();
		boolean unsigned = this.isUnsigned();
		// Example: a signed 32-bit type with flags 2 goes to encodingFor32 and returns 26. Any
		// width other than 8, 16, 32 or 64 throws.
		switch (bits) {
			case 8 :
				return encodingFor8(flags, unsigned);
			case 16 :
				return encodingFor16(flags, unsigned);
			case 32 :
				return encodingFor32(flags, unsigned);
			case 64 :
				return encodingFor64(flags, unsigned);
		}
		String msg = "Unsupported INT bit width: " + bits;
		throw ExceptionFactory.wrap(new ErrorInfo2(msg));
	}

	public int getBitWidth() throws Exception {
		if (this.unsigned) {
			return this.fixedBitWidth;
		}
		int bitWidth = 0;
		int pos = table.fieldOffset(4);
		// An absent field has offset 0 and leaves the width at 0, which getTypeCode then rejects.
		if (pos != 0)
			bitWidth = BinaryReader.intAt(table.bytes, pos + table.position);
		return bitWidth;
	}

	public boolean isUnsigned() throws Exception {
		if (this.unsigned) {
			return this.fixedUnsigned;
		}
		int pos = table.fieldOffset(6);
		// The type is signed unless the field is present and its byte is nonzero.
		return pos != 0 && table.bytes[pos + table.position] != 0;
	}
	
	private int encodingFor8(int flags, boolean unsigned) throws Exception {
		switch (flags) {
			case 1 :
				// An unsigned type maps to one code for each width whatever the flags; only signed
				// codes vary with flags 1 to 4, and any other flags value throws.
				return unsigned ? 2 : 20;
			case 2 :
				return unsigned ? 2 : 24;
			case 3 :
				return unsigned ? 2 : 26;
			case 4 :
				return unsigned ? 2 : 28;
			default :
				throw unsupportedVersion(flags);
		}
	}

	private int encodingFor16(int flags, boolean unsigned) throws Exception {
		switch (flags) {
			case 1 :
				return unsigned ? 3 : 21;
			case 2 :
				return unsigned ? 3 : 25;
			case 3 :
				return unsigned ? 3 : 27;
			case 4 :
				return unsigned ? 3 : 29;
			default :
				throw unsupportedVersion(flags);
		}
	}

	private int encodingFor32(int flags, boolean unsigned) throws Exception {
		switch (flags) {
			case 1 :
				return unsigned ? 4 : 22;
			case 2 :
				return unsigned ? 4 : 26;
			case 3 :
				return unsigned ? 4 : 28;
			case 4 :
				return unsigned ? 4 : 30;
			default :
				throw unsupportedVersion(flags);
		}
	}

	private int encodingFor64(int flags, boolean unsigned) throws Exception {
		switch (flags) {
			case 1 :
				return unsigned ? 5 : 23;
			case 2 :
				return unsigned ? 5 : 27;
			case 3 :
				return unsigned ? 5 : 29;
			case 4 :
				return unsigned ? 5 : 31;
			default :
				throw unsupportedVersion(flags);
		}
	}
}
