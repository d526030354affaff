package ZenteVan;

class ChunkData
{
    public ChunkData()
    {
    }

    public byte[] bytes = new byte[0];
    public int offset = 0;

    /**
     * Reads one sequence holding the octet bytes, then the integer offset, in that order.
     */
    public void readFrom(AsnReader asn1)
    {
        asn1.enterSequence();

        bytes = asn1.readOctets();
        offset = asn1.readInt();

        asn1.exitSequence();
    }
}
