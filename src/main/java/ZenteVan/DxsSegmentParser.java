package ZenteVan;

/**
 * The UCS/DEX formatter (type 7, direct store delivery): transmission envelope DXS ... DXE
 * around X12-style transaction sets ST ... SE, with no functional groups; delimiters element '*',
 * component '^', segment terminator a line break.
 */
public class DxsSegmentParser extends StandardFormatter {
    private int references;

    public DxsSegmentParser() {
        super("DEX", 7, new String[] { "DXS", "", "ST", "SE", "", "DXE" }, 3, -1, 1);
    }

    @Override
    public void resetDelimiters(DelimiterSet delimiters) {
        delimiters.reset();
        delimiters.setFieldDelimiter('*');
        delimiters.setComponentDelimiter('^');
        delimiters.setRowDelimiter('\n');
    }

    /** DXE: transmission control number (DXE01), then the number of transaction sets (DXE02). */
    @Override
    public void writeFirstField(Segment row, Segment node, int ordinal) {
        node.setNode(findNode(getSixthColumn()));
        if (node.getName().length() == 0) {
            node.setName(getSixthColumn());
        }
        node.setString(0, getPrefix(row));
        node.setInt(1, ordinal);
    }

    /** DXS: sender's communication id, function code, version, transmission control number, receiver, test indicator. */
    @Override
    public void readValue(Segment segment) {
        fill(segment, new String[] { "", "DX", "004010UCS", Integer.toString(++references), "", "P" });
    }

    /** DEX has no functional group header. */
    @Override
    public void skipValue(Segment segment) {
        throw EdiUtils.error("DEX transmissions have no functional groups.");
    }

    @Override
    public void bindParameter(SchemaElement schema, String id, Segment segment) {
        segment.setString(0, id);
        segment.setString(1, pad(++references, 4));
    }
}
