package ZenteVan;

import java.util.List;

/**
 * A source of crypto algorithms by name: asymmetric (signatures), hashes, keyed hashes, random
 * number generators and symmetric ciphers. DefaultCryptoProvider serves the built-in ones;
 * ReflectiveAlgorithmProvider calls a provider class named by the user through these names.
 */
public abstract class CryptoProvider
{
	public abstract String getProviderName();

	public abstract List getAsymmetricAlgorithms() throws DriverException2;

	public abstract BufferCursor getAsymmetricAlgorithm(String algorithmId) throws DriverException2;

	public abstract AbstractHasher getHashAlgorithm(String algorithmId) throws DriverException2;

	public abstract KeyedHashAlgorithm getKeyedHashAlgorithm(String algorithmId) throws DriverException2;

	public abstract RandomAlgorithm getRandomNumberGenerator(String algorithmId) throws DriverException2;

	public abstract BlockCipherBase getSymmetricAlgorithm(String algorithmId) throws DriverException2;
}
