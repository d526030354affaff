/*
 * ASN.1 sequence pairing an algorithm identifier with a bit-string payload. readFrom and writeTo
 * handle the two parts in the same order. equals compares only the identifier's algorithm field
 * and the payload bytes.
 */
package ZenteVan;

class ObjectPayload
{
    public AlgorithmIdentifier codec;
    public byte[] payload;
    public void readFrom(AsnReader reader)
    {
        reader.beginSequence();
        codec.decode(reader);
        payload = reader.readBitString();
        reader.endSequence();
    }
    public void writeTo(AsnBuilder builder)
    {
        builder.startSequence();
        codec.encode(builder);
        builder.writeBitString(payload);
        builder.endSequence();
    }

    @Override
    public boolean equals(Object rhs)
    {
        if (!(rhs instanceof ObjectPayload)) return false;
        ObjectPayload other = (ObjectPayload)rhs;
        return other.codec.algorithm.equals(codec.algorithm) && ArrayUtils.areEqual(other.payload, payload);
    }

    public ObjectPayload()
    {
        codec = new AlgorithmIdentifier();
        // A new instance starts with an empty identifier and the shared empty byte array.
        payload = SystemConstants.EMPTY_BYTES;
    }
}
