package ZenteVan;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The ANSI ASC X12 formatter (type 0): envelope ISA/GS/ST ... SE/GE/IEA, delimiters
 * element '*', component ':', repetition '^', segment terminator '~', no release character.
 * Reads a segment from its text with the current delimiters, writes a segment back to text
 * (the last message), fills new envelope headers with their defaults and control numbers, and
 * gives the control numbers the trailers repeat. The other delimited standards extend it with
 * their own envelope tags, delimiters and control number positions.
 */
public class StandardFormatter extends AbstractFormatter {
    private final String name;
    private final int type;
    private final int interchangeRefIndex;
    private final int groupRefIndex;
    private final int messageRefIndex;
    private boolean validating;
    private boolean strictMode;
    private boolean lenient;
    private boolean allowEmpty;
    private boolean matchCase;
    private int interchangeControl;
    private int groupControl;
    private int messageControl;

    public StandardFormatter(boolean validating) {
        this("X12", 0, new String[] { "ISA", "GS", "ST", "SE", "GE", "IEA" }, 12, 5, 1);
        this.validating = validating;
    }

    /**
     * @param tags the six envelope tags: interchange, group and message header, message, group and interchange trailer.
     * @param interchangeRefIndex the field of the interchange header holding its control number.
     * @param groupRefIndex the field of the group header holding its control number.
     * @param messageRefIndex the field of the message header holding its control number.
     */
    protected StandardFormatter(String name, int type, String[] tags, int interchangeRefIndex, int groupRefIndex, int messageRefIndex) {
        super();
        this.name = name;
        this.type = type;
        this.columnNames = tags;
        this.interchangeRefIndex = interchangeRefIndex;
        this.groupRefIndex = groupRefIndex;
        this.messageRefIndex = messageRefIndex;
        this.validating = true;
        this.strictMode = true;
        this.lenient = true;
        this.allowEmpty = true;
        this.matchCase = true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return type;
    }

    public boolean isValidating() {
        return validating;
    }

    /** When set, a segment tag must be two or three letters or digits. */
    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    /** When set, white space (line breaks) around a segment is ignored. */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    /** When not set, a segment without a tag is an error. */
    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    /** When not set, segment tags are read in upper case. */
    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    @Override
    public void resetDelimiters(DelimiterSet delimiters) {
        delimiters.reset();
        delimiters.setFieldDelimiter('*');
        delimiters.setComponentDelimiter(':');
        delimiters.setRepetitionDelimiter('^');
        delimiters.setRowDelimiter('~');
    }

    /** No schema is loaded by this formatter: no segment has a schema node. */
    @Override
    public SchemaNode findNode(String tag) {
        return null;
    }

    /** The interchange control number of an interchange header. */
    @Override
    public String getPrefix(Segment header) {
        return valueAt(header, interchangeRefIndex);
    }

    /** The group control number of a group header. */
    @Override
    public String getSuffix(Segment header) {
        return valueAt(header, groupRefIndex);
    }

    /** The message control number of a message header. */
    @Override
    public String getFormattedValue(Segment header) {
        return valueAt(header, messageRefIndex);
    }

    /** The segment's name, or its tag when it has none. */
    @Override
    public String getDisplayName(Segment segment) {
        return EdiUtils.isEmpty(segment.getSegmentName()) ? segment.getName() : segment.getSegmentName();
    }

    private static String valueAt(Segment segment, int index) {
        if (segment == null || index < 0 || index >= segment.getFieldCount()) {
            return "";
        }
        return segment.getString(index).trim();
    }

    /** Writes the segment as text with the current delimiters; the text becomes the last message. */
    @Override
    public void writeValue(Segment segment) {
        DelimiterSet delims = getSettings();
        StringBuilder sb = new StringBuilder();
        sb.append(segment.getName());
        boolean header = isRawHeader(segment.getName());
        int count = segment.getActualFieldCount();
        for (int i = 0; i < count; i++) {
            sb.append((i == 0 && getTagSeparator() != '\0') ? getTagSeparator() : delims.getFieldDelimiter());
            RepeatingField field = segment.getField(i);
            if (header) {
                sb.append(field.getCurrentValue());
                continue;
            }
            int repeats = Math.max(1, field.trimRepeats());
            for (int r = 0; r < repeats; r++) {
                field.setRepeatIndex(r);
                if (r > 0) {
                    sb.append(delims.getRepetitionDelimiter());
                }
                field.appendTo(delims, false, sb);
            }
            field.setRepeatIndex(0);
        }
        if (delims.getRowDelimiter() != '\0') {
            sb.append(delims.getRowDelimiter());
        }
        setLastMessage(sb.toString());
    }

    /** Reads one segment from its text (the source is not read: the text is the segment). */
    @Override
    public Segment parseToken(TokenSource src, String text) throws As3Exception {
        DelimiterSet delims = getSettings();
        String s = (text == null) ? "" : text;
        if (lenient) {
            s = s.trim();
        }
        if (s.length() > 0 && delims.getRowDelimiter() != '\0' && s.charAt(s.length() - 1) == delims.getRowDelimiter()) {
            s = s.substring(0, s.length() - 1);
        }
        java.util.List<String> parts = split(s, delims.getFieldDelimiter(), delims.getEscapeCharacter());
        String tag = parts.get(0);
        int tagEnd = (getTagSeparator() == '\0') ? -1 : tag.indexOf(getTagSeparator());
        if (tagEnd >= 0) {
            parts.add(1, tag.substring(tagEnd + 1));
            tag = tag.substring(0, tagEnd);
        }
        if (!matchCase) {
            tag = tag.toUpperCase();
        }
        if (tag.length() == 0 && !allowEmpty) {
            throw new As3Exception(1014, "Invalid input: segment without a tag.");
        }
        if (strictMode && tag.length() > 0 && !tag.matches("[A-Za-z0-9]{2,3}")) {
            throw EdiUtils.undefinedSegmentError(tag);
        }
        Segment segment = new Segment();
        segment.setName(tag);
        segment.setNode(findNode(tag));
        boolean header = isRawHeader(tag);
        for (int i = 1; i < parts.size(); i++) {
            RepeatingField field = new RepeatingField();
            field.setName(tag + (i < 10 ? "0" : "") + i);
            String value = parts.get(i);
            if (header) {
                field.setCurrentValue(value);
            } else {
                java.util.List<String> repeats = split(value, delims.getRepetitionDelimiter(), delims.getEscapeCharacter());
                for (int r = 0; r < repeats.size(); r++) {
                    if (r > 0) {
                        field.addRepeat();
                    }
                    String rep = repeats.get(r);
                    java.util.List<String> comps = split(rep, delims.getComponentDelimiter(), delims.getEscapeCharacter());
                    if (comps.size() > 1) {
                        for (String c : comps) {
                            Component component = new Component();
                            component.setValue(unescape(c, delims.getEscapeCharacter()));
                            field.addComponent(component);
                        }
                    } else {
                        field.setCurrentValue(unescape(rep, delims.getEscapeCharacter()));
                    }
                }
                field.setRepeatIndex(0);
            }
            segment.addField(field);
        }
        return segment;
    }

    /** Splits text at a delimiter not preceded by the release character (kept in the parts). */
    private static java.util.List<String> split(String text, char delimiter, char release) {
        java.util.List<String> parts = new java.util.ArrayList<String>();
        if (delimiter == '\0') {
            parts.add(text);
            return parts;
        }
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (release != '\0' && c == release) {
                i++;
            } else if (c == delimiter) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static String unescape(String text, char release) {
        if (release == '\0' || text.indexOf(release) < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == release && i + 1 < text.length()) {
                c = text.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Fills a new interchange header with its defaults and the next interchange control number. */
    @Override
    public void readValue(Segment segment) {
        DelimiterSet delims = getSettings();
        Date now = new Date();
        String[] values = { "00", "          ", "00", "          ", "ZZ", "               ", "ZZ", "               ",
            new SimpleDateFormat("yyMMdd").format(now), new SimpleDateFormat("HHmm").format(now),
            delims.getRepetitionDelimiter() == '\0' ? "U" : String.valueOf(delims.getRepetitionDelimiter()),
            "00401", pad(++interchangeControl, 9), "0", "P", String.valueOf(delims.getComponentDelimiter()) };
        fill(segment, values);
    }

    /** Fills a new group header with its defaults and the next group control number. */
    @Override
    public void skipValue(Segment segment) {
        Date now = new Date();
        String[] values = { "", "", "", new SimpleDateFormat("yyyyMMdd").format(now),
            new SimpleDateFormat("HHmm").format(now), String.valueOf(++groupControl), "X", "004010" };
        fill(segment, values);
    }

    /** Fills a new message header: the transaction set id and the next message control number. */
    @Override
    public void bindParameter(SchemaElement schema, String id, Segment segment) {
        segment.setString(0, id);
        segment.setString(1, pad(++messageControl, 4));
    }

    /** True for the header whose fields are written and read as they are (the fixed-length ISA of X12). */
    protected boolean isRawHeader(String tag) {
        return type == 0 && matchesFirstColumn(tag);
    }

    /** The character between the tag and the first element (TRADACOMS '='); none by default. */
    protected char getTagSeparator() {
        return '\0';
    }

    /**
     * Fills the fields of a header segment that are still empty; outside a raw header a value
     * holding the component delimiter is set as components.
     */
    protected void fill(Segment segment, String[] values) {
        char comp = getSettings().getComponentDelimiter();
        boolean raw = isRawHeader(segment.getName());
        for (int i = 0; i < values.length; i++) {
            if (i < segment.getFieldCount() && !EdiUtils.isEmpty(segment.getString(i))) {
                continue;
            }
            if (raw || comp == '\0' || values[i].indexOf(comp) < 0) {
                segment.setString(i, values[i]);
            } else {
                segment.setString(i, "");
                String[] parts = values[i].split(java.util.regex.Pattern.quote(String.valueOf(comp)), -1);
                for (int k = 0; k < parts.length; k++) {
                    segment.getField(i).setString(k, parts[k]);
                }
            }
        }
    }

    protected static String pad(int number, int width) {
        String s = Integer.toString(number);
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }

    /** Empties the values of the segment's fields. */
    @Override
    public void writeNull(Segment segment) {
        for (int i = 0; i < segment.getFieldCount(); i++) {
            segment.getField(i).setCurrentValue("");
        }
    }
}
