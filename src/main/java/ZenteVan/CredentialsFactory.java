package ZenteVan;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the server-certificate check of a storage session from its configuration: the
 * certificate SSLServerCert gives (as HttpConnection takes it), else the system's trusted ones.
 */
class CredentialsFactory
{
	static ChunkHandler create(InsertedRow config) throws Exception
	{
		String accepted = config == null ? null : config.getValue("SSLServerCert");
		final X509TrustManager trust;
		if (!StringUtil.isEmpty(accepted))
		{
			trust = new HttpConnection.ServerCertTrustManager(accepted);
		}
		else
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager manager : factory.getTrustManagers())
				if (manager instanceof X509TrustManager)
					found = (X509TrustManager) manager;
			if (found == null)
				throw new IllegalStateException("No X.509 trust manager is available.");
			trust = found;
		}
		return new ChunkHandler()
		{
			@Override
			public void readChunk(Logger2 logger, byte[] chunk, Object handle, boolean[] acceptedResult)
			{
				try
				{
					X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(chunk));
					trust.checkServerTrusted(new X509Certificate[] { cert }, cert.getPublicKey().getAlgorithm());
					acceptedResult[0] = true;
				}
				catch (Exception e)
				{
					acceptedResult[0] = false;
					if (logger != null)
						logger.log(1, Messages.SSL, "The server certificate was rejected: " + e.getMessage());
				}
			}

			@Override
			public boolean hasMore()
			{
				return true;
			}
		};
	}

	static void logFailure(Logger2 logger, Exception e)
	{
		if (logger != null)
			logger.log(1, Messages.SSL, "Cannot make the SSL server certificate check: " + e.getMessage());
	}
}
