package ZenteVan;

import java.nio.charset.StandardCharsets;

/**
 * The JWS (signature) settings of the JWT component (JwtProcessor): the issuer certificates, the
 * key encoding, the compression, the signing algorithms a signature may use, the certificate
 * format put in the header and the processing switches, each got (a bare name) or set
 * (name=value) through applyConfig.
 */
public class JwsOptions
{
	private final ErrorListener listener;
	private byte[] certificateData;
	private String encoding;
	private int compression;
	private String allowedSigningAlgorithms;
	private int includeCertificateFormat;
	private boolean closeInputStream;
	private boolean closeOutputStream;
	private boolean strictValidation;
	private int serializationMethod;
	private String rawHeader;

	/**
	 * @param exceptionSource the component errors are reported to (when it is an ErrorListener)
	 * @param parent          the component the settings belong to
	 */
	public JwsOptions(Object exceptionSource, Object parent)
	{
		listener = exceptionSource instanceof ErrorListener ? (ErrorListener) exceptionSource : null;
		clear();
	}

	/** Back to the defaults: every algorithm allowed, no certificate in the header, compact serialization. */
	public void clear()
	{
		certificateData = new byte[0];
		encoding = "";
		compression = 0;
		allowedSigningAlgorithms = "*";
		includeCertificateFormat = 0;
		closeInputStream = true;
		closeOutputStream = true;
		strictValidation = false;
		serializationMethod = 0;
		rawHeader = "";
	}

	public void setCompression(int compression)
	{
		this.compression = compression;
	}

	public int getCompression()
	{
		return compression;
	}

	public void setCertificateData(byte[] certs)
	{
		certificateData = certs == null ? new byte[0] : certs;
	}

	public byte[] getCertificateData()
	{
		return certificateData;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding == null ? "" : encoding;
	}

	public String getEncoding()
	{
		return encoding;
	}

	/** Gets (a bare name) or sets (name=value) a JWS setting; the text of the value got, else "". */
	public String applyConfig(Attribute setting) throws As3Exception
	{
		if (setting.nameIs("IssuerCerts"))
		{
			if (setting.isBare())
				return new String(certificateData, StandardCharsets.UTF_8);
			certificateData = setting.getRawValue().getBytes(StandardCharsets.UTF_8);
		}
		else if (setting.nameIs("IncludeCertificateFormat"))
		{
			if (setting.isBare())
				return String.valueOf(includeCertificateFormat);
			includeCertificateFormat = setting.getInt();
		}
		else if (setting.nameIs("AllowedSigningAlgorithms"))
		{
			if (setting.isBare())
				return allowedSigningAlgorithms;
			allowedSigningAlgorithms = setting.getValue();
		}
		else if (setting.nameIs("KeyEncoding"))
		{
			if (setting.isBare())
				return encoding;
			encoding = setting.getValue();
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
			if (listener != null)
			{
				listener.onError(204, "Unknown setting: " + setting.getName() + ".");
			}
			throw new As3Exception(204, "Unknown setting: " + setting.getName() + ".");
		}
		return "";
	}
}
