/*
 * Reads a union type description from a flat table. Its mode field chooses which vector reader is
 * created and which type code is reported.
 */
package ZenteVan;

public class UnionTypeReader extends SizeTableBase {

    public UnionTypeReader(FlatTableView buf) throws Exception {
        super(buf);
    }

    // The mode is stored in field slot 4; a missing field means mode 0.
    public short readMode() throws Exception {
        // A zero offset means the field is absent, so the mode defaults to 0.
        int off = table.fieldOffset(4);
        return off != 0 ? (short) BinaryReader.unsignedShortAt(table.bytes, off + table.position) : 0;
    }

    @Override
    public BaseVector createVector() throws Exception {
        short t = readMode();
        if (t == 0x0000) {
            return new CompositeFieldReader(view);
        } else if (t == 0x0001) {
            return new NestedColumnReader(view);
        } else {
            throw ExceptionFactory.create(new ErrorInfo2("Illegal UNION mode: " + t));
        }
    }

    @Override
    protected int getTypeCode(int type) throws Exception {
        switch (type) {
            case 0x0001:
                return 25;
            case 0x0002:
                return 30;
            case 0x0003:
                return 32;
            case 0x0004:
                // Only type 4 depends on the mode: mode 0 maps to 35 and any other mode maps to
                // 36.
                return readMode() == 0 ? 35 : 36;
            default:
                throw unsupportedVersion(type);
        }
    }
}
