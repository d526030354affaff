package ZenteVan;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The UN/EDIFACT formatter (type 1, ISO 9735): envelope UNB/UNG/UNH ... UNT/UNE/UNZ,
 * delimiters component ':', element '+', release '?', repetition '*', segment terminator '\''
 * (the UNA defaults). The syntax version goes into the syntax identifier of UNB, the release
 * into the message identifier of UNH.
 */
public class EdiFormatter extends StandardFormatter {
    private String version = "4";
    private String release = "";

    public EdiFormatter() {
        super("EDIFACT", 1, new String[] { "UNB", "UNG", "UNH", "UNT", "UNE", "UNZ" }, 4, 4, 0);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    @Override
    public void resetDelimiters(DelimiterSet delimiters) {
        delimiters.reset();
        delimiters.setComponentDelimiter(':');
        delimiters.setFieldDelimiter('+');
        delimiters.setEscapeCharacter('?');
        delimiters.setRepetitionDelimiter('*');
        delimiters.setRowDelimiter('\'');
    }

    /** UNB: syntax identifier, sender, recipient, date:time, control reference. */
    @Override
    public void readValue(Segment segment) {
        Date now = new Date();
        String[] values = { "UNOC:" + version, "", "", new SimpleDateFormat("yyMMdd").format(now) + ":" + new SimpleDateFormat("HHmm").format(now),
            nextReference() };
        fill(segment, values);
    }

    /** UNG: group id, sender, recipient, date:time, group reference. */
    @Override
    public void skipValue(Segment segment) {
        Date now = new Date();
        String[] values = { "", "", "", new SimpleDateFormat("yyMMdd").format(now) + ":" + new SimpleDateFormat("HHmm").format(now),
            nextReference() };
        fill(segment, values);
    }

    /** UNH: message reference and message identifier (type:D:release:UN). */
    @Override
    public void bindParameter(SchemaElement schema, String id, Segment segment) {
        String[] values = { nextReference(), id + ":D:" + release + ":UN" };
        fill(segment, values);
    }

    private int references;

    private String nextReference() {
        return Integer.toString(++references);
    }
}
