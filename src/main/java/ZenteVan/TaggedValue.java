/*
 * Holds one decoded element in whichever field matches its tag. Tag 128 fills raw bytes, tag 161 a
 * RequestBuilder, and any other tag a TaggedSequence; the two fields not chosen stay null.
 */
package ZenteVan;

class TaggedValue
{
  public TaggedSequence sequence;
  public byte[] raw;
  public RequestBuilder tagged;

  public TaggedValue()
  {
    this.sequence = null;
    this.raw = null;
    this.tagged = null;
  }

  public void decode(AsnReader decoder)
  {
    int tag = decoder.readTag();
    if (tag == 128)
    {
      this.raw = decoder.readBytes();
    }
    else if (tag == 161)
    {
      this.tagged = new RequestBuilder();
      this.tagged.writeTo(decoder, tag);
    }
    else
    {
      this.sequence = new TaggedSequence();
      this.sequence.decode(decoder);
    }
  }
}
