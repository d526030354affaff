package ZenteVan;

/**
 * The VDA formatter (type 4, German automotive fixed-width records): each record is 128
 * characters, the first three the record type (511 opens a transmission, 519 closes it), the
 * next two the version. Without a record layout the rest of a record is one field.
 */
public class FixedWidthFormatter extends StandardFormatter {
    /** The length of a VDA record. */
    private static final int RECORD_LENGTH = 128;

    public FixedWidthFormatter() {
        super("VDA", 4, new String[] { "511", "", "", "", "", "519" }, -1, -1, -1);
    }

    /** Records are only separated by line breaks. */
    @Override
    public void resetDelimiters(DelimiterSet delimiters) {
        delimiters.reset();
        delimiters.setRowDelimiter('\n');
    }

    @Override
    public Segment parseToken(TokenSource src, String text) throws As3Exception {
        String s = (text == null) ? "" : text;
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == '\n' || s.charAt(end - 1) == '\r')) {
            end--;
        }
        s = s.substring(0, end);
        if (s.length() < 5) {
            throw new As3Exception(1014, "Invalid input: a VDA record needs a record type and a version.");
        }
        Segment segment = new Segment();
        segment.setName(s.substring(0, 3));
        segment.setString(0, s.substring(3, 5));
        segment.setString(1, s.substring(5));
        return segment;
    }

    /** Writes the record type, version and the rest, padded with spaces to the record length. */
    @Override
    public void writeValue(Segment segment) {
        StringBuilder sb = new StringBuilder(RECORD_LENGTH + 1);
        sb.append(segment.getName());
        for (int i = 0; i < segment.getFieldCount(); i++) {
            sb.append(segment.getString(i));
        }
        AbstractFormatter.appendRepeated(RECORD_LENGTH - sb.length(), ' ', sb);
        sb.append(getSettings().getRowDelimiter());
        setLastMessage(sb.toString());
    }

    /** 511: version 01. */
    @Override
    public void readValue(Segment segment) {
        fill(segment, new String[] { "01" });
    }

    /** VDA transmissions have no groups. */
    @Override
    public void skipValue(Segment segment) {
        throw EdiUtils.error("VDA transmissions have no groups.");
    }

    /** VDA transmissions have no message headers. */
    @Override
    public void bindParameter(SchemaElement schema, String id, Segment segment) {
        throw EdiUtils.error("VDA transmissions have no message headers.");
    }
}
