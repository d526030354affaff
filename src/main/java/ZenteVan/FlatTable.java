package ZenteVan;

import java.nio.charset.StandardCharsets;

/**
 * A table of a FlatBuffers buffer (the encoding of Arrow's schema and record batch metadata):
 * the table starts at {@code position}, its vtable gives each field slot's offset from there.
 */
public class FlatTable
{
	protected int position;
	protected byte[] bytes;

	public FlatTable(int offset, byte[] bytes) throws Exception
	{
		init(offset, bytes);
	}

	protected FlatTable()
	{
	}

	/** Points this table at the table starting at {@code offset} in {@code bytes}. */
	public void init(int offset, byte[] bytes)
	{
		this.position = offset;
		this.bytes = bytes;
	}

	/**
	 * Offset of the field in vtable slot {@code slot} (4, 6, 8, ...) from the table start,
	 * or 0 when the field is absent.
	 */
	public int fieldOffset(int slot) throws Exception
	{
		int vtable = position - BinaryReader.intAt(bytes, position);
		return slot < BinaryReader.unsignedShortAt(bytes, vtable)
				? BinaryReader.unsignedShortAt(bytes, vtable + slot) : 0;
	}

	/** Follows the 32-bit relative reference stored at absolute position {@code offset}. */
	public int indirect(int offset) throws Exception
	{
		return offset + BinaryReader.intAt(bytes, offset);
	}

	/** Reads the string referenced at absolute position {@code offset}. */
	public String readString(int offset) throws Exception
	{
		offset = indirect(offset);
		int length = BinaryReader.intAt(bytes, offset);
		return new String(bytes, offset + 4, length, StandardCharsets.UTF_8);
	}

	/** Reads the sub-table referenced by the field at {@code fieldOffset}. */
	public FlatTable readTable(int fieldOffset) throws Exception
	{
		return new FlatTable(indirect(fieldOffset + position), bytes);
	}

	/** Number of elements of the vector referenced by the field at {@code fieldOffset}. */
	public int vectorLength(int fieldOffset) throws Exception
	{
		return BinaryReader.intAt(bytes, indirect(fieldOffset + position));
	}

	/** Absolute position of the first element of the vector referenced by the field at {@code fieldOffset}. */
	public int vector(int fieldOffset) throws Exception
	{
		return indirect(fieldOffset + position) + 4;
	}
}
