package ZenteVan;

/** Codec for a packet made of a header, a sequence of fields and an optional trailing extension. */
class PacketCodec extends BlockCipher2
{
  HeaderCodec2 header;
  FieldCodec payload;

  FieldCodec checksum;
  FieldCodec footer;
  FieldCodec padding;

  FieldCodec nonce;
  FieldCodec signature;
  FieldCodec digest;
  FieldCodec suffix;
  BlockCipher2 extension;

  public PacketCodec()
  {
    header = new HeaderCodec2();

    payload = new FieldCodec();

    checksum = new FieldCodec();
    footer = new FieldCodec();
    padding = new FieldCodec();

    nonce = new FieldCodec();
    signature= new FieldCodec();
    digest = new FieldCodec();
    suffix = new FieldCodec();
    extension = new BlockCipher2();

    tag = 0x30;
  }

  @Override
  public void encode(AsnWriter out) throws DriverException
  {
    AsnWriter writer = new AsnWriter();

    header.writeTo(writer);
    payload.writeTo(writer);

    checksum.writeTo(writer);
    footer.writeTo(writer);
    padding.writeTo(writer);

    nonce.writeTo(writer);
    signature.writeTo(writer);
    digest.writeTo(writer);
    suffix.writeTo(writer);

    if(extension.isEnabled())
    {
      extension.setTag(0xA0);
      extension.writeTo(writer);
    }

    writer.wrap(tag);
    out.write(writer.toByteArray());
  }

  @Override
  protected int decodeBody(byte[] block, int index)
  {
    int offset = header.parse(block, index);

    if(!header.complete)
      return(offset);

    offset = payload.parse(block, offset);
    if(!payload.complete)
      return(offset);

    offset = checksum.parse(block, offset);
    if(!checksum.complete)
      return(offset);

    offset = footer.parse(block, offset);
    if(!footer.complete)
      return(offset);

    offset = padding.parse(block, offset);
    if(!padding.complete)
      return(offset);

    offset = nonce.parse(block, offset);
    if(!nonce.complete)
      return(offset);

    offset = signature.parse(block, offset);
    if(!signature.complete)
      return(offset);

    offset = digest.parse(block, offset);
    if(!digest.complete)
      return(offset);

    offset = suffix.parse(block, offset);
    if(!suffix.complete)
      return(offset);

    if(!initialized)
    {
      if(offset >= block.length)
        return(decodeEnd(block, offset));

      // attempts to detect extension
      detectVersion(block, offset);
    }

    if(extension.isEnabled())
      offset = extension.parse(block, offset);

    // block has been fully parsed
    return(decodeEnd(block, offset));
  }

  /*
    Looks ahead at the byte following the last field to find out
    whether the optional extension is present.
  */
  private void detectVersion(byte[] block, int index)
  {
    // a 0x30 byte starts the extension field
    if(peekTag(block, index) == 0x30)
      extension.setEnabled(true);

    initialized = true;
  }

  private boolean initialized = false;
}
