package ZenteVan;

/**
 * Base of the Arrow field types: reads a schema field's type table and creates the vector
 * that decodes the field's buffers. Subclasses give the vector and the type code for each
 * metadata version.
 */
public abstract class SizeTableBase
{
	/** The schema field. */
	protected final FlatTableView view;

	/** The field's type table (the member of the Type union). */
	protected FlatTable table;

	/** Metadata version of the message that holds the field (0 = V1 ... 4 = V5). */
	protected final int version;

	protected SizeTableBase(FlatTableView view) throws Exception
	{
		this.view = view;
		this.table = view != null ? view.getTableField() : null;
		this.version = view != null ? view.getTypeCode() : 0;
	}

	/** Creates the vector that reads this field's values. */
	public abstract BaseVector createVector() throws Exception;

	/** Type code of this type under the given metadata version. */
	protected abstract int getTypeCode(int version) throws Exception;

	/**
	 * The type of a schema field, chosen by its type id (the Type union's tag: 1 Null, 2 Int,
	 * 3 FloatingPoint, 4 Binary, 5 Utf8, 6 Bool, 7 Decimal, 8 Date, 9 Time, 10 Timestamp,
	 * 11 Interval, 12 List, 13 Struct, 14 Union, 15 FixedSizeBinary, 16 FixedSizeList, 17 Map,
	 * 18 Duration, 19 LargeBinary, 20 LargeUtf8, 21 LargeList).
	 */
	public static SizeTableBase forField(FlatTableView field) throws Exception
	{
		int typeId = field.getByteField();
		switch (typeId)
		{
			case 1:
				return new NullType(field);
			case 2:
				return new IntegerEncodingType(field);
			case 3:
				return new FloatingPointType(field);
			case 4:
				return new ColumnTypeMapper(field);
			case 5:
				return new FixedLengthTypeReader(field);
			case 6:
				return new SizeTable(field);
			case 7:
				return new DecimalType(field);
			case 8:
				return new DateType(field);
			case 9:
				return new IntType(field);
			case 10:
				return new UnitTypeReader(field);
			case 11:
				return new IntervalReader(field);
			case 12:
				return new BitDepthCodec(field);
			case 13:
				return new StructType(field);
			case 14:
				return new UnionTypeReader(field);
			case 15:
				return new FixedSizeBinaryType(field);
			case 16:
				return new FixedSizeListTypeReader(field);
			case 17:
				return new DurationType(field);
			case 18:
				return new ArrowTypeReader(field);
			case 19:
				return new ExtensionType(field);
			case 20:
				return new OpaqueType(field);
			case 21:
				return new TimestampType(field);
			default:
				throw ExceptionFactory.create(new ErrorInfo2("Unsupported Arrow type id: " + typeId));
		}
	}

	protected SqlException unsupportedVersion(int version)
	{
		return ExceptionFactory.create(new ErrorInfo2("Unsupported metadata version " + version
				+ " for type '" + getClass().getSimpleName() + "'."));
	}

	protected SqlException unsupportedType(int version)
	{
		return unsupportedVersion(version);
	}
}
