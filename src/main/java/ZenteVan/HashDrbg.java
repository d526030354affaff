package ZenteVan;

import java.security.DrbgParameters;
import java.security.SecureRandom;

/** The Hash_DRBG of NIST SP 800-90A (the JDK's DRBG, 256-bit strength, prediction resistance). */
public class HashDrbg extends RandomAlgorithm
{
	private SecureRandom random = null;

	@Override
	public void getBytes(byte[] data) throws DriverException2
	{
		if (random == null)
		{
			try
			{
				random = SecureRandom.getInstance("DRBG",
					DrbgParameters.instantiation(256, DrbgParameters.Capability.PR_AND_RESEED, null));
			}
			catch (Exception e)
			{
				throw new DriverException2("Hash_DRBG is not available: " + e.getMessage());
			}
		}
		random.nextBytes(data);
	}
}
