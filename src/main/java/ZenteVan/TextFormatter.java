package ZenteVan;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The HL7 v2 formatter (type 5): batch envelope FHS/BHS/MSH ... BTS/FTS (a message has no
 * trailer), delimiters field '|', component '^', repetition '~', escape '\\', sub-component '&',
 * segment terminator CR. The file header is optional, and a trailer holds only a count.
 */
public class TextFormatter extends StandardFormatter {
    private int references;

    public TextFormatter() {
        super("HL7", 5, new String[] { "FHS", "BHS", "MSH", "", "BTS", "FTS" }, 9, 9, 8);
    }

    @Override
    public void resetDelimiters(DelimiterSet delimiters) {
        delimiters.reset();
        delimiters.setFieldDelimiter('|');
        delimiters.setComponentDelimiter('^');
        delimiters.setRepetitionDelimiter('~');
        delimiters.setEscapeCharacter('\\');
        delimiters.setSubcomponentDelimiter('&');
        delimiters.setRowDelimiter('\r');
    }

    /** The header segments (FHS, BHS, MSH) start with the encoding characters: they are read and written as they are. */
    @Override
    protected boolean isRawHeader(String tag) {
        return matchesFirstColumn(tag) || matchesSecondColumn(tag) || matchesThirdColumn(tag);
    }

    /** A file needs no file header segment of its own. */
    @Override
    public boolean supportsDelete() {
        return false;
    }

    /** The trailers (BTS, FTS) hold only the count. */
    @Override
    public boolean supportsNulls() {
        return false;
    }

    private String encodingCharacters() {
        DelimiterSet d = getSettings();
        return "" + d.getComponentDelimiter() + d.getRepetitionDelimiter() + d.getEscapeCharacter() + d.getSubcomponentDelimiter();
    }

    /** FHS: encoding characters ... creation time (FHS-7), file control id (FHS-11). */
    @Override
    public void readValue(Segment segment) {
        header(segment);
    }

    /** BHS: encoding characters ... creation time (BHS-7), batch control id (BHS-11). */
    @Override
    public void skipValue(Segment segment) {
        header(segment);
    }

    private void header(Segment segment) {
        String[] values = { "", "", "", "", "", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "", "", "",
            Integer.toString(++references) };
        fill(segment, values);
        segment.getField(0).setCurrentValue(encodingCharacters());
    }

    /** MSH: encoding characters, time (MSH-7), message type (MSH-9), control id (MSH-10), processing id, version. */
    @Override
    public void bindParameter(SchemaElement schema, String id, Segment segment) {
        String[] values = { "", "", "", "", "", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "", id,
            Integer.toString(++references), "P", "2.5" };
        fill(segment, values);
        segment.getField(0).setCurrentValue(encodingCharacters());
    }
}
