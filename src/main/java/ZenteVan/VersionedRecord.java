package ZenteVan;

class VersionedRecord {
    public int version = 0;
    public RecordHeader header = new RecordHeader();
    public SectionFile body = new SectionFile(49);

    public void decode(AsnReader r) {
        r.beginSequence();
        version = r.readInteger();
        header.decode(r);
        body.readFrom(r);
        r.endSequence();
    }
}
