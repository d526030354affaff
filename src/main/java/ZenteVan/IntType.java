/*
 * Reads a time column's settings from a flat table and turns them into a type code and a vector.
 * The unit and bit width come from optional table fields that have defaults. getTypeCode picks a
 * per-unit helper, and that helper maps the version it is given to a code.
 */
package ZenteVan;

/**
 * Time type.
 *
 */
public class IntType extends SizeTableBase {

  public IntType(final FlatTableView reader) throws Exception {
    super(reader);
  }

  @Override
  public BaseVector createVector() throws Exception {
    return new TimeVector(view, getUnit(), getBitWidth());
  }

  @Override
  protected int getTypeCode(int unit) throws Exception {
    // The switch is on the stored unit, and the argument is passed through as the version. With
    // the default unit 1 and version 3, millisWidth returns 9.
    switch (getUnit()) {
      case 0: // seconds
        return secondsWidth(unit);
      case 1: // milliseconds
        return millisWidth(unit);
      case 2: // microseconds
        return microsWidth(unit);
      case 3: // nanoseconds
        return nanosWidth(unit);
    }

    // Any stored unit outside 0 to 3 ends here.
    throw ExceptionFactory.create(new ErrorInfo2("unknown TIME unit: " + getUnit()));
  }

  public short getUnit() throws Exception {
    // A zero field offset means the field is absent, so the unit defaults to 1.
    int offset = table.fieldOffset(4);
    return (offset != 0) ? (short)
        BinaryReader.unsignedShortAt(table.bytes, offset + table.position) : 1;
  }

  public int getBitWidth() throws Exception {
    int offset = table.fieldOffset(6);
    // The bit width defaults to 32 when field 6 is absent.
    return (offset != 0) ? BinaryReader.intAt(table.bytes, offset + table.position) : 32;
  }

  private int nanosWidth(int unit) throws Exception {
    switch (unit) {
      case 1:
        throw ExceptionFactory.create(
            new ErrorInfo2("Unsupported type 'NANOSECONDS' for metadata version " + unit + "."));
      case 2:
        return 11;
      case 3:
        return 11;
      case 4:
        return 11;
    }
    throw unsupportedVersion(unit);
  }

  private int microsWidth(int unit) throws Exception {
    switch (unit) {
      case 1:
        throw ExceptionFactory.create(
            new ErrorInfo2("Unsupported type 'NANOSECONDS' for metadata version " + unit + "."));
      case 2:
        return 10;
      case 3:
        return 10;
      case 4:
        return 10;
    }
    throw unsupportedVersion(unit);
  }

  private int millisWidth(int unit) throws Exception {
    switch (unit) {
      case 1:
        throw ExceptionFactory.create(
            new ErrorInfo2("Unsupported type 'NANOSECONDS' for metadata version " + unit + "."));
      case 2:
        return 9;
      case 3:
        return 9;
      case 4:
        return 9;
    }
    throw unsupportedVersion(unit);
  }

  /**
   * Only the seconds unit accepts version 1, giving 7; versions 2 to 4 give 8, and any other
   * version fails.
   */
  private int secondsWidth(int unit) throws Exception {
    switch (unit) {
      case 1:
        return 7;
      case 2:
        return 8;
      case 3:
        return 8;
      case 4:
        return 8;
    }
    throw unsupportedVersion(unit);
  }
}
