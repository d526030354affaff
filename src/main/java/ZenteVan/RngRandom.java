package ZenteVan;

import java.security.SecureRandom;

/** The platform's strong random number generator. */
public class RngRandom extends RandomAlgorithm
{
	private final SecureRandom random = new SecureRandom();

	@Override
	public void getBytes(byte[] data)
	{
		random.nextBytes(data);
	}
}
