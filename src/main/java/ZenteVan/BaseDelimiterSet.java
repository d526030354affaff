package ZenteVan;

/**
 * Cloneable base of the driver's small value and settings records
 * (SessionState, StringPair, LinkedBlock, ...): their clone() is a field copy.
 */
public class BaseDelimiterSet implements Cloneable
{
	/** The character set of the record's text (LDAP v2 and MIME default to ISO-8859-1). */
	private String encoding = "ISO-8859-1";

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/** The record's value; by default the character set it is written in. */
	public String getValue()
	{
		return getEncoding();
	}

	/** Copies the settings this base keeps (the encoding) from another record. */
	protected void copySettingsFrom(BaseDelimiterSet other)
	{
		this.encoding = other.encoding;
	}
}
