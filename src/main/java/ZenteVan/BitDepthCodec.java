package ZenteVan;

// Pack type with a fixed bit width for each pack level
public class BitDepthCodec extends SizeTableBase {


  // Create pack
  public BitDepthCodec(FlatTableView tableView) throws Exception { super(tableView); }


  // Create a decoder instance
  @Override
  public BaseVector createVector() throws Exception {
    return new ContainerVectorReader(this.view);
  }


  // Bits used for each level
  @Override
  protected int getTypeCode(int packLevel) throws Exception {
    // Widths rise with the level, from 24 bits at level 1 to 32 bits at level 4.
    switch(packLevel) {
      case 1: return 24;
      case 2: return 28;
      case 3: return 30;
      case 4: return 32;
    }
    // Levels outside 1 to 4 have no width and are rejected.
    throw this.unsupportedVersion(packLevel);
  }


} // End BitDepthCodec
