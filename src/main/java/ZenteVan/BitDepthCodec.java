package ZenteVan;

// Pack type with a fixed bit width for each pack level
public class BitDepthCodec extends ArrowType {


  // Create pack
  public BitDepthCodec(FlatTableView tableView) throws Exception { super(tableView); }


  // Create a decoder instance
  @Override
  public BaseVector createDecoder() throws Exception {
    return new PackedVector(this.source);
  }


  // Bits used for each level
  @Override
  protected int getBitsForLevel(int packLevel) throws Exception {
    switch(packLevel) {
      case 1: return 24;
      case 2: return 28;
      case 3: return 30;
      case 4: return 32;
    }
    throw this.unsupportedLevel(packLevel);
  }


} // End BitDepthCodec
