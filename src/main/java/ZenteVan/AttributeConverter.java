package ZenteVan;

import java.nio.charset.StandardCharsets;

/**
 * How the binary values of LDAP attributes are shown (see AttributeValue): the protocol version,
 * whose character set text is encoded in (UTF-8 from LDAP v3, ISO-8859-1 before), and whether
 * objectGUID values are turned to their GUID text and objectSid values to their S-1-... text.
 */
public class AttributeConverter
{
	private final int version;
	private final boolean guid;
	private final boolean sid;

	public AttributeConverter(int version, boolean convertsGuid, boolean convertsSid)
	{
		this.version = version;
		this.guid = convertsGuid;
		this.sid = convertsSid;
	}

	public int getVersion()
	{
		return version;
	}

	public boolean convertsGuid()
	{
		return guid;
	}

	public boolean convertsSid()
	{
		return sid;
	}

	/** The bytes of the text in the character set of the protocol version. */
	public byte[] encode(String text)
	{
		return text.getBytes(version >= 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
	}
}
