/*
 * Reads interval type information from a table and builds IntervalVector instances. readUnit reads
 * a short from field slot 4 and both createVector and getTypeCode depend on it. getTypeCode picks
 * a byte length from the unit and the precision passed as index.
 */
package ZenteVan;

public class IntervalReader extends SizeTableBase {
    public IntervalReader(FlatTableView view) throws Exception {
        super(view);
    }

    @Override
    public BaseVector createVector() throws Exception {
        return new IntervalVector(view, readUnit());
    }

    // byte length of a value with the given precision, chosen by the interval unit
    @Override
    protected int getTypeCode(int index) throws Exception{
        // Unit 0 uses monthUnitLength, 1 dayUnitLength and 2 secondUnitLength, e.g. unit 1 with
        // precision 2 gives 16; any other unit throws.
        switch (readUnit()) {
            case 0:
                return monthUnitLength(index);
            case 1:
                return dayUnitLength(index);
            case 2:
                return secondUnitLength(index);
            default:
                throw ExceptionFactory.create(new ErrorInfo2("Unsupported INTERVAL UNIT: " + readUnit()));
        }
    }

    public short readUnit() throws Exception {
        // A zero offset is treated as an absent field and leaves the unit at 0.
        int intUnit = table.fieldOffset(4);
        short unit = 0;

        if (intUnit != 0) {
            int offset = intUnit + table.position;
            unit = (short)BinaryReader.unsignedShortAt(table.bytes, offset);
        }
        return unit;
    }

    private int monthUnitLength(int precision) throws Exception {
        switch (precision) {
            case 1:
                return 13;
            case 2:
                return 17;
            case 3:
                return 18;
            case 4:
                return 18;
            default:
                throw unsupportedVersion(precision);
        }
    }

    private int dayUnitLength(int precision) throws Exception {
        switch (precision) {
            case 1:
                return 12;
            case 2:
                return 16;
            case 3:
                return 16;
            case 4:
                return 16;
            default:
                throw unsupportedVersion(precision);
        }
    }

    private int secondUnitLength(int precision) throws Exception {
        switch (precision) {
            // Only precision 4 is accepted here.
            case 4:
                return 42;
            default:
                throw unsupportedVersion(precision);
        }
    }
}
