package ZenteVan;

import java.sql.Types;

/**
 * The kinds of value of the query engine that are not a JDBC column type of their own, each with
 * the type code it reports: KEY_SET, the set of distinct keys an IN list is built from.
 */
enum DataType
{
	KEY_SET(Types.JAVA_OBJECT);

	final Descriptor descriptor;

	DataType(int code)
	{
		this.descriptor = new Descriptor(code);
	}

	static final class Descriptor
	{
		private final int code;

		Descriptor(int code)
		{
			this.code = code;
		}

		int getCode()
		{
			return code;
		}
	}
}
