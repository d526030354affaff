package ZenteVan;

/**
 * Receives bytes in chunks (Murmur3Hasher hashes what it is given).
 */
public interface ByteConsumer {
  void putBytes(byte[] bytes, int offset, int length) throws Exception;
}
