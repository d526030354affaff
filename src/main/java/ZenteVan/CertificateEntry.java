package ZenteVan;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A certificate of a store, with its friendly name and private key if the store holds one; the
 * fields are those of the JDK's X.509 certificate. An empty entry (no certificate) gives empty fields.
 */
public class CertificateEntry
{
	private final X509Certificate certificate;
	private final String friendlyName;
	private final PrivateKey privateKey;

	public CertificateEntry(X509Certificate certificate, String friendlyName, PrivateKey privateKey)
	{
		this.certificate = certificate;
		this.friendlyName = (friendlyName == null) ? "" : friendlyName;
		this.privateKey = privateKey;
	}

	/** The certificate of an ExtendedCertificateOrCertificate. */
	public CertificateEntry(ExtendedCertificateChoice choice)
	{
		this(parse(choice.getEncoded()), "", null);
	}

	static X509Certificate parse(byte[] encoded)
	{
		try
		{
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
		}
		catch (Exception e)
		{
			throw new DriverException(e, 270, "Invalid certificate: " + e.getMessage());
		}
	}

	public X509Certificate getX509()
	{
		return certificate;
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	public String getSubjectDn()
	{
		return certificate == null ? "" : certificate.getSubjectX500Principal().getName();
	}

	public String getIssuerDn()
	{
		return certificate == null ? "" : certificate.getIssuerX500Principal().getName();
	}

	/** The serial number in hexadecimal. */
	public String getSerialNumber()
	{
		return certificate == null ? "" : certificate.getSerialNumber().toString(16).toUpperCase();
	}

	public String getFriendlyName()
	{
		return friendlyName;
	}

	public String getKeyAlgorithm()
	{
		return certificate == null ? "" : certificate.getPublicKey().getAlgorithm();
	}

	/** The provider of the certificate's implementation. */
	public String getProvider()
	{
		return certificate == null ? "" : certificate.getClass().getName();
	}

	public String getSignatureAlgorithm()
	{
		return certificate == null ? "" : certificate.getSigAlgName();
	}

	/** The SubjectPublicKeyInfo, in base64. */
	public String getPublicKeyInfo()
	{
		return certificate == null ? "" : ArrayUtils.toBase64(certificate.getPublicKey().getEncoded());
	}

	/** The certificate in PEM. */
	public String getCertificateText()
	{
		return certificate == null ? "" : ArrayUtils.bytesToString(ArrayUtils.toPem(getEncodedBytes(), "CERTIFICATE"));
	}

	public byte[] getEncodedBytes()
	{
		try
		{
			return certificate == null ? SystemConstants.EMPTY_BYTES : certificate.getEncoded();
		}
		catch (Exception e)
		{
			throw new DriverException(e, 270, "Invalid certificate: " + e.getMessage());
		}
	}
}
