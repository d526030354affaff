package ZenteVan;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The Azure AD application an Azure login uses: the connection's custom application (OAuthClientId,
 * OAuthClientSecret). The driver's embedded application is not available in this build, so a login
 * that would fall back on it asks for a custom one. Also the thumbprint (x5t) of the certificate of
 * OAuthJWTCert that a certificate login's JWT names.
 */
public class AzureAppSettings
{
	private String clientId = "";
	private String clientSecret = "";

	/** Reads the application of the connection's settings; the request's grant type defaults to OAuthGrantType. */
	public void load(ExecutionContext4 context, InsertedRow reqArgs, Settings settings) throws SqlException
	{
		clientId = StringUtil.valueOrDefault(settings.getValue("OAuthClientId"), "");
		clientSecret = StringUtil.valueOrDefault(settings.getValue("OAuthClientSecret"), "");
		if (StringUtil.isNullOrEmpty(reqArgs.get("GrantType")) && !StringUtil.isNullOrEmpty(settings.getValue("OAuthGrantType")))
		{
			reqArgs.set("GrantType", settings.getValue("OAuthGrantType"));
		}
	}

	public String getClientId()
	{
		return clientId;
	}

	public String getClientSecret()
	{
		return clientSecret;
	}

	/**
	 * The client id of a password or SAML login when the connection gives none: the embedded
	 * application's, which this build does not have.
	 *
	 * @throws SqlException always naming the OAuthClientId to give
	 */
	public String getDefaultClientId() throws SqlException
	{
		if (!StringUtil.isNullOrEmpty(clientId))
		{
			return clientId;
		}
		throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.OAUTH, 196611,
				"OAuthClientId is required: the embedded Azure AD application is not available, so use a custom application's."));
	}

	/**
	 * The x5t of the OAuthJWTCert certificate: base64url of the SHA-1 of its DER encoding. The
	 * certificate is read from a PFX (PFXFILE, PFXBLOB, with OAuthJWTCertPassword) or from the PEM
	 * "CERTIFICATE" block of the store's text (a file for the *_FILE types).
	 */
	public static String getCertificateThumbprint(TableMetadataSource props) throws SqlException
	{
		String type = StringUtil.valueOrDefault(props.quoteIdentifier("OAuthJWTCertType"), "").trim().toUpperCase();
		String cert = props.quoteIdentifier("OAuthJWTCert");
		if (StringUtil.isNullOrEmpty(cert))
		{
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.OAUTH, 196611, "OAuthJWTCert is required for certificate authentication."));
		}
		try
		{
			X509Certificate certificate;
			if (type.startsWith("PFX"))
			{
				PfxEngine engine = new PfxEngine(null, null);
				engine.setStrict(true);
				engine.setContent(type.endsWith("FILE") ? java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(cert)) : StringUtil.fromBase64(cert));
				engine.setPassword(StringUtil.valueOrDefault(props.quoteIdentifier("OAuthJWTCertPassword"), ""));
				certificate = engine.getCertificate().getX509();
			}
			else
			{
				String text = type.endsWith("FILE") ? StringUtil.readFile(cert) : cert;
				int begin = text.indexOf("-----BEGIN CERTIFICATE-----");
				if (begin < 0)
				{
					throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.OAUTH, 196611, "OAuthJWTCert holds no certificate."));
				}
				certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(text.substring(begin).getBytes(StandardCharsets.US_ASCII)));
			}
			return JoseEncoding.encode(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
		}
		catch (SqlException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.OAUTH, 196611, "Could not read the OAuthJWTCert certificate: " + e.getMessage()));
		}
	}
}
