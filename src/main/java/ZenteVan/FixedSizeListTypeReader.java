package ZenteVan;

/**
 * Reads FIXEDSIZELIST columns.
 */
public class FixedSizeListTypeReader extends SizeTableBase {

    public FixedSizeListTypeReader(FlatTableView a) throws Exception {
        super(a);
    }


    public int getLength() throws Exception {
        int offset = table.fieldOffset(4);
        return offset != 0 ? BinaryReader.intAt(table.bytes, offset + table.position) : 0;
    }


    @Override
    public BaseVector createVector() throws Exception {
        return new ListReader(view);
    }


    @Override
    protected int getTypeCode(int arrowVersion) throws Exception {
        switch (arrowVersion) {
            case 1:
                throw ExceptionFactory.wrap(new ErrorInfo2("Unsupported type 'FIXEDSIZELIST' for metadata version " + arrowVersion + "."));
            case 2:
                return 29;
            case 3:
                return 31;
            case 4:
                return 34;
            default:
                throw unsupportedVersion(arrowVersion);
        }
    }
}
