package ZenteVan;

class StateSnapshot
{
    public String text = "";
    public byte[] payload = SystemConstants.EMPTY_BYTES;

    public void restoreFrom(AsnReader reader, int expectedTag)
    {
        reader.a(expectedTag);
        this.text = reader.w();
        this.payload = reader.p();
        reader.j();
    }
}
