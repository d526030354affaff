package ZenteVan;

/** An algorithm identifier followed by a byte string. */
class Payload {
    public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    public byte[] data = SystemConstants.EMPTY_BYTES;

    public void decode(AsnReader xr) {
        // The algorithm identifier must come before the byte string inside the sequence.
        xr.beginSequence();

        algorithm.decode(xr);
        data = xr.readBytes();

        xr.endSequence();
    }
}
