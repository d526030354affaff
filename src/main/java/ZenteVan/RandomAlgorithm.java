package ZenteVan;

/** A source of random bytes. */
public abstract class RandomAlgorithm
{
	/** Fills data with random bytes. */
	public abstract void getBytes(byte[] data) throws DriverException2;
}
