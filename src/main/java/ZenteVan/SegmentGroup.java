/*
 * Holds an algorithm identifier with PBKDF2 parameters and an encryption algorithm identifier.
 * write decodes them from an AsnReader sequence, and read encodes them into an AsnBuilder
 * sequence.
 */
package ZenteVan;

class SegmentGroup {

  public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
  public Pbkdf2Params pbkdf2Params = new Pbkdf2Params();
  public AlgorithmIdentifier encryption = new AlgorithmIdentifier();

  public void write(AsnReader reader)
  {
    reader.beginSequence();
    algorithm.decode(reader);
    // The PBKDF2 parameters are decoded from the algorithm's own parameter bytes with a separate
    // reader, and only when those bytes are present.
    if (algorithm.parameterBytes != null && algorithm.parameterBytes.length > 0) {
      AsnReader params = new AsnReader(algorithm.parameterBytes);
      pbkdf2Params.decode(params);
    }
    encryption.decode(reader);
    reader.endSequence();
  }

  public void read(AsnBuilder builder)
  {
    AsnBuilder params = new AsnBuilder();
    // The parameters are encoded first because their bytes must be stored on algorithm before
    // algorithm.encode writes it.
    pbkdf2Params.encode(params);

    builder.startSequence();
    algorithm.parameterBytes = params.getEncoded();
    algorithm.encode(builder);
    encryption.encode(builder);
    builder.endSequence();
  }
}
