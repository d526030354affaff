/*
 * Abstract block reader and writer over byte ranges of caller arrays.
 */
package ZenteVan;

abstract class StreamCodec {
  public abstract long readBlock(byte[] dstBytes, int dstOfs, int dstLen);

  public abstract void writeBlock(long currentExpansion, byte[] srcBytes, int srcOfs, int srcLen);
}
