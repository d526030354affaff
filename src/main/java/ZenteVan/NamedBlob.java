package ZenteVan;

class NamedBlob {
  public String name = "";

  public byte[] data = SystemConstants.EMPTY_BYTES;

  public void readFrom(AsnReader asnReader, int i) {
    asnReader.enterTag(i);

    this.name = asnReader.readString();
    this.data = asnReader.readOctets();

    asnReader.exitTag();
  }
}
