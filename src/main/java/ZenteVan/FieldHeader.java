package ZenteVan;

class FieldHeader {
  public int valueTag2 = 0;

  public int valueTag128 = 0;

  public int valueTag129 = 0;

  public void readFields(AsnReader asnReader) {
    asnReader.beginSequence();

    // each field is optional and only read when the next tag matches
    if (asnReader.hasMore() && asnReader.peekTag() == 2) {
      valueTag2 = asnReader.readInt();
    }

    if (asnReader.hasMore() && asnReader.peekTag() == 128) {
      valueTag128 = asnReader.readInt();
    }

    if (asnReader.hasMore() && asnReader.peekTag() == 129) {
      valueTag129 = asnReader.readInt();
    }

    asnReader.endSequence();
  }
}
