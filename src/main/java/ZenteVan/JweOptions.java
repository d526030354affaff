package ZenteVan;

/**
 * The JWE (encryption) settings of the JWT component (JwtProcessor): the PBES2 iteration count
 * and salt length, the compression, the key agreement party info, the issuer certificates, the
 * key encoding and the processing switches, each got (a bare name) or set (name=value) through
 * configure.
 */
public class JweOptions
{
	private final ErrorListener listener;
	private int pbes2Count;
	private int pbes2SaltLength;
	private int compression;
	private String partyUInfo;
	private String partyVInfo;
	private byte[] certificates;
	private String keyEncoding;
	private boolean closeInputStream;
	private boolean closeOutputStream;
	private boolean strictValidation;
	private int serializationMethod;
	private String rawHeader;

	/**
	 * @param exceptionSource the component errors are reported to (when it is an ErrorListener)
	 * @param parent          the component the settings belong to
	 */
	public JweOptions(Object exceptionSource, Object parent)
	{
		listener = exceptionSource instanceof ErrorListener ? (ErrorListener) exceptionSource : null;
		reset();
	}

	/** Back to the defaults: 4096 PBES2 iterations, a 16 byte salt, no compression, compact serialization. */
	public void reset()
	{
		pbes2Count = 4096;
		pbes2SaltLength = 16;
		compression = 0;
		partyUInfo = "";
		partyVInfo = "";
		certificates = new byte[0];
		keyEncoding = "";
		closeInputStream = true;
		closeOutputStream = true;
		strictValidation = false;
		serializationMethod = 0;
		rawHeader = "";
	}

	public void setPbes2Count(int count)
	{
		if (count < 1)
		{
			fail(201, "PBES2Count must be greater than 0.");
		}
		pbes2Count = count;
	}

	public int getPbes2Count()
	{
		return pbes2Count;
	}

	public void setPbes2SaltLength(int length)
	{
		if (length < 8)
		{
			fail(201, "PBES2SaltLength must be at least 8.");
		}
		pbes2SaltLength = length;
	}

	public int getPbes2SaltLength()
	{
		return pbes2SaltLength;
	}

	public void setCompression(int compression)
	{
		this.compression = compression;
	}

	public int getCompression()
	{
		return compression;
	}

	/** The agreement PartyUInfo (ECDH-ES). */
	public void setPartyInfo(String info)
	{
		partyUInfo = info == null ? "" : info;
	}

	public String getPartyUInfo()
	{
		return partyUInfo;
	}

	public String getPartyVInfo()
	{
		return partyVInfo;
	}

	public void setCertificates(byte[] certs)
	{
		certificates = certs == null ? new byte[0] : certs;
	}

	public byte[] getCertificates()
	{
		return certificates;
	}

	public void setKeyEncoding(String encoding)
	{
		keyEncoding = encoding == null ? "" : encoding;
	}

	public String getKeyEncoding()
	{
		return keyEncoding;
	}

	/** Gets (a bare name) or sets (name=value) a JWE setting; the text of the value got, else "". */
	public String configure(Attribute setting) throws As3Exception
	{
		if (setting.nameIs("PBES2Count"))
		{
			if (setting.isBare())
				return String.valueOf(pbes2Count);
			setPbes2Count(setting.getInt());
		}
		else if (setting.nameIs("PBES2SaltLength"))
		{
			if (setting.isBare())
				return String.valueOf(pbes2SaltLength);
			setPbes2SaltLength(setting.getInt());
		}
		else if (setting.nameIs("CompressionAlgorithm"))
		{
			if (setting.isBare())
				return String.valueOf(compression);
			compression = setting.getInt();
		}
		else if (setting.nameIs("PartyUInfo"))
		{
			if (setting.isBare())
				return partyUInfo;
			partyUInfo = setting.getValue();
		}
		else if (setting.nameIs("PartyVInfo"))
		{
			if (setting.isBare())
				return partyVInfo;
			partyVInfo = setting.getValue();
		}
		else if (setting.nameIs("KeyEncoding"))
		{
			if (setting.isBare())
				return keyEncoding;
			keyEncoding = setting.getValue();
		}
		else if (setting.nameIs("CloseInputStreamAfterProcess"))
		{
			if (setting.isBare())
				return String.valueOf(closeInputStream);
			closeInputStream = setting.getBoolean();
		}
		else if (setting.nameIs("CloseOutputStreamAfterProcess"))
		{
			if (setting.isBare())
				return String.valueOf(closeOutputStream);
			closeOutputStream = setting.getBoolean();
		}
		else if (setting.nameIs("StrictValidation"))
		{
			if (setting.isBare())
				return String.valueOf(strictValidation);
			strictValidation = setting.getBoolean();
		}
		else if (setting.nameIs("SerializationMethod"))
		{
			if (setting.isBare())
				return String.valueOf(serializationMethod);
			serializationMethod = setting.getInt();
		}
		else if (setting.nameIs("RawHeader"))
		{
			if (setting.isBare())
				return rawHeader;
			rawHeader = setting.getRawValue();
		}
		else
		{
			throw new As3Exception(204, "Unknown setting: " + setting.getName() + ".");
		}
		return "";
	}

	private void fail(int code, String message)
	{
		if (listener != null)
		{
			listener.onError(code, message);
		}
		throw new As3Exception(code, message);
	}
}
