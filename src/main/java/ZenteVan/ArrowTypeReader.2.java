package ZenteVan;

public class ArrowTypeReader extends SizeTableBase {

    public ArrowTypeReader(FlatTableView a) throws Exception {
        super(a);
    }


    public int getLength() throws Exception {
        int offset = table.fieldOffset(4);
        return offset != 0 ? BinaryReader.intAt(table.bytes, offset + table.position) : 0;
    }


    @Override
    public BaseVector createReader() throws Exception {
        return new ListReader(source);
    }


    @Override
    protected int getTypeId(int arrowVersion) throws Exception {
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
