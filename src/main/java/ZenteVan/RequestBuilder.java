/*
 * Reads a tagged ASN element made of an algorithm identifier followed by a bit string, keeping
 * both in public fields.
 */
package ZenteVan;

class RequestBuilder {
   public AlgorithmIdentifier buffer = new AlgorithmIdentifier();
   // bytes captured by the last writeTo call.
   public byte[] bytes = SystemConstants.EMPTY_BYTES;

   public void writeTo(AsnReader stream, int asnNodeType) {
      // The identifier must be decoded before the bit string is read, and both reads must happen
      // inside the tag.
      stream.enterTag(asnNodeType);
      buffer.decode(stream);
      bytes = stream.readBitString();
      stream.exitTag();
   }
}
