/*
 * Wraps a BaseFormat node whose child slots 0, 6 and 7 hold a value, a role and a type. Passing a
 * null or empty string to a setter clears that slot.
 */
package ZenteVan;

class HeaderSegment extends BaseFormat
{
	public HeaderSegment()
	{
		setDescriptor(ulongValue(0x73L));
		setFlags(0xC0);
	}

	public String getValue(boolean formatted)
	{
		BaseFormat format = getChild(0);
		// A missing child or kind 0x40 reads as empty, and kinds 0xA1 and 0xB1 return raw text
		// instead of formatted text.
		if (format == null || format.getKind() == 0x40)
			return "";

		if (format.getKind() != 0xA1 && format.getKind() != 0xB1)
			return format.toText(formatted);

		return format.toRawText();
	}

	public String getRole()
	{
		return asString(getChild(6), "");
	}

	public String getType()
	{
		return asString(getChild(7), "");
	}

	public void setValue(String value)
	{
		setChild(ArrayUtils.isNullOrEmpty(value) ? null : stringValue(value), 0);
	}

	public void setRole(String value)
	{
		setChild(ArrayUtils.isNullOrEmpty(value) ? null : symbolValue(value), 6);
	}

	public void setType(String value)
	{
		setChild(ArrayUtils.isNullOrEmpty(value) ? null : symbolValue(value), 7);
	}

}
