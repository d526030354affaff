package ZenteVan;

///  Parses an ASN.1 structure with an optional context-tagged part.
class HeaderReader 
{
    public int length = 0;
    public AlgorithmIdentifier nested = null;
    public AlgorithmIdentifier attributes = new AlgorithmIdentifier();
    public byte[] payload = SystemConstants.EMPTY_BYTES;

    /// Parses the stream and initializes this object.
    ///
    ///  reader ASN reader.
    ///  tag Tag to parse.
    public void parse(AsnReader reader, int tag)
    {
        reader.beginSequence(tag);
        length = reader.readInteger();
        // The tagged part is optional. nested stays null unless the next tag is 160. Fields are
        // read in fixed order: integer, optional part, attributes, octet string.
        if (reader.peekTag() == 160)
        {
            nested = new AlgorithmIdentifier();
            nested.decodeWithTag(reader, 160);
        }
        attributes.decode(reader);
        payload = reader.readOctetString();
        reader.endSequence();
    }
}
