package ZenteVan;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The TRADACOMS formatter (type 3): envelope STX/BAT/MHD ... MTR/EOB/END, the tag followed by
 * '=', delimiters element '+', component ':', release '?', segment terminator '\''. Its trailers
 * hold only a count.
 */
public class DelimitedFormatter extends StandardFormatter {
    private int references;

    public DelimitedFormatter() {
        super("TRADACOMS", 3, new String[] { "STX", "BAT", "MHD", "MTR", "EOB", "END" }, 4, 0, 0);
    }

    @Override
    public void resetDelimiters(DelimiterSet delimiters) {
        delimiters.reset();
        delimiters.setFieldDelimiter('+');
        delimiters.setComponentDelimiter(':');
        delimiters.setEscapeCharacter('?');
        delimiters.setRowDelimiter('\'');
    }

    @Override
    protected char getTagSeparator() {
        return '=';
    }

    /** The trailers (MTR, EOB, END) hold only the count. */
    @Override
    public boolean supportsNulls() {
        return false;
    }

    /** STX: syntax identifier, sender, recipient, date:time, sender's reference. */
    @Override
    public void readValue(Segment segment) {
        Date now = new Date();
        String[] values = { "ANAA:1", "", "", new SimpleDateFormat("yyMMdd").format(now) + ":" + new SimpleDateFormat("HHmmss").format(now),
            Integer.toString(++references) };
        fill(segment, values);
    }

    /** BAT: batch reference. */
    @Override
    public void skipValue(Segment segment) {
        fill(segment, new String[] { Integer.toString(++references) });
    }

    /** MHD: message reference and message type:version. */
    @Override
    public void bindParameter(SchemaElement schema, String id, Segment segment) {
        fill(segment, new String[] { Integer.toString(++references), id });
    }
}
