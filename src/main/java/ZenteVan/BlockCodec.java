/*
 * Declares encoding arrays of byte blocks into one byte array, decoding them back, and writing to
 * an ElGamalParams output.
 */
package ZenteVan;

public abstract class BlockCodec extends BufferCursor
{
   public abstract byte[] encode(byte[][] blocks) throws DriverException2;

   public abstract byte[][] decode(byte[] data) throws DriverException2;

   public abstract void write(ElGamalParams os) throws DriverException2;
}
