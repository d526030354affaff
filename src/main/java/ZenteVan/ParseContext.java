package ZenteVan;

/**
 * Where an EDI segment being validated came from: the file name, the segment, and the line and
 * column of each of its data elements (element positions are 1-based, as in error reports: position
 * 1 is the segment's field 0). Validates simple and composite data elements against their schema,
 * reporting what it finds to an ErrorHandler with the X12 element error codes (1 mandatory element
 * missing, 4 too short, 5 too long, 6 invalid character, 7 invalid code value, 8 invalid date,
 * 9 invalid time, 13 too many components).
 *
 * Data type codes of SimpleDescriptor.getFormatType() (as AbstractFormatter.formatPadded pads them):
 * 1 ID (code value), 2 R (decimal), 3 AN (string), 4 N0..N9 (numeric), 5 DT (date), 6 TM (time);
 * other codes are not checked for their characters.
 */
public class ParseContext {
    private static final int TYPE_ID = 1;
    private static final int TYPE_DECIMAL = 2;
    private static final int TYPE_STRING = 3;
    private static final int TYPE_NUMERIC = 4;
    private static final int TYPE_DATE = 5;
    private static final int TYPE_TIME = 6;

    private final String fileName;
    private final Segment segment;

    public ParseContext(String fileName, Segment segment) {
        this.fileName = (fileName == null) ? "" : fileName;
        this.segment = segment;
    }

    public String getFileName() {
        return this.fileName;
    }

    /** The tag of the segment being validated. */
    public String getSegmentName() {
        return (this.segment == null) ? "" : this.segment.getName();
    }

    /** The line of the element at the given 1-based position, 0 when the segment has no such element. */
    public int getRowAt(int elementPos) {
        RepeatingField field = fieldAt(elementPos);
        return (field == null) ? 0 : field.getLine();
    }

    /** The column of the element at the given 1-based position, 0 when the segment has no such element. */
    public int getColumnAt(int elementPos) {
        RepeatingField field = fieldAt(elementPos);
        return (field == null) ? 0 : field.getColumn();
    }

    private RepeatingField fieldAt(int elementPos) {
        if ((this.segment == null) || (elementPos < 1) || (elementPos > this.segment.getFieldCount())) {
            return null;
        }
        return this.segment.getField(elementPos - 1);
    }

    /**
     * Validates the value of a simple element (componentPos 0) or of a simple component (its 1-based
     * componentPos) against its schema: presence, minimum and maximum length, data type, code list.
     */
    public static void validateSimpleField(ParseContext context, ErrorHandler reporter,
                                           SimpleDescriptor desc, String value, int elementPos, int componentPos) {
        if ((desc == null) || (reporter == null)) {
            return;
        }
        String name = describe(desc, componentPos);
        if (EdiUtils.isEmpty(value)) {
            if (!desc.isUnspecified()) {
                report(context, reporter, name + " is required, but it's missing.", "1", elementPos);
            }
            return;
        }
        int type = desc.getFormatType();
        int length = value.length();
        if ((type == TYPE_NUMERIC) || (type == TYPE_DECIMAL)) {
            // the sign and the decimal point do not count in the length
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                if ((ch == '-') || (ch == '.')) {
                    --length;
                }
            }
        }
        if (length < desc.getMinLength()) {
            report(context, reporter, name + " is too short: " + length + " characters, minimum is "
                    + desc.getMinLength() + ".", "4", elementPos);
        } else if ((desc.getMaxLength() > 0) && (length > desc.getMaxLength())) {
            report(context, reporter, name + " is too long: " + length + " characters, maximum is "
                    + desc.getMaxLength() + ".", "5", elementPos);
        }
        switch (type) {
            case TYPE_NUMERIC:
                if (!isNumber(value, false)) {
                    report(context, reporter, name + " is numeric, but has the value '" + value + "'.",
                            "6", elementPos);
                }
                break;
            case TYPE_DECIMAL:
                if (!isNumber(value, true)) {
                    report(context, reporter, name + " is decimal, but has the value '" + value + "'.",
                            "6", elementPos);
                }
                break;
            case TYPE_DATE:
                if (!isDate(value)) {
                    report(context, reporter, name + " has the invalid date '" + value + "'.", "8", elementPos);
                }
                break;
            case TYPE_TIME:
                if (!isTime(value)) {
                    report(context, reporter, name + " has the invalid time '" + value + "'.", "9", elementPos);
                }
                break;
            case TYPE_ID:
            case TYPE_STRING:
                for (int i = 0; i < value.length(); i++) {
                    if (Character.isISOControl(value.charAt(i))) {
                        report(context, reporter, name + " has an invalid character at " + (i + 1) + ".",
                                "6", elementPos);
                        break;
                    }
                }
                break;
            default:
                break;
        }
        if (desc.isCodeList() && (desc.lookupCode(value) == null)) {
            report(context, reporter, name + " has the value '" + value + "', which is not one of its codes.",
                    "7", elementPos);
        }
    }

    /**
     * Validates the components of a composite element at the given position against its schema: a
     * required composite has to be present, each present component is validated, components beyond
     * the schema's are too many, and required components have to be present.
     */
    public static void validateCompositeField(ParseContext context, ErrorHandler reporter,
                                              CompositeNode desc, int pos, ComponentSet components) {
        if ((desc == null) || (reporter == null)) {
            return;
        }
        boolean empty = true;
        int count = (components == null) ? 0 : components.size();
        for (int i = 0; i < count; i++) {
            if (!components.get(i).isEmpty()) {
                empty = false;
                break;
            }
        }
        if (empty) {
            if (!desc.isUnspecified()) {
                report(context, reporter, "Composite " + desc.getLabel() + " is required, but it's missing.",
                        "1", pos);
            }
            return;
        }
        for (int i = 0; i < count; i++) {
            Component component = components.get(i);
            ColumnDescriptor child = desc.getChild(i);
            if (child == null) {
                if (!component.isEmpty()) {
                    report(context, reporter, "Composite " + desc.getLabel() + " has " + count
                            + " components, but schema only allows " + desc.size() + ".", "13", pos);
                    break;
                }
            } else if (child.isRecord()) {
                component.validate(context, i + 1, reporter);
            } else {
                validateSimpleField(context, reporter, (SimpleDescriptor) child, component.getValue(), pos, i + 1);
            }
        }
        for (int i = count; i < desc.size(); i++) {
            ColumnDescriptor child = desc.getChild(i);
            if (!child.isUnspecified()) {
                report(context, reporter, "Component " + child.getLabel() + " is required, but it's missing.",
                        "1", pos);
            }
        }
    }

    private static String describe(SimpleDescriptor desc, int componentPos) {
        return ((componentPos > 0) ? "Component " : "Element ") + desc.getLabel();
    }

    private static void report(ParseContext context, ErrorHandler reporter, String message, String code,
                               int elementPos) {
        reporter.report(0, message, context.getFileName(), context.getSegmentName(),
                "000", "8", code, elementPos,
                context.getRowAt(elementPos), context.getColumnAt(elementPos));
    }

    /** An optional minus sign and digits, with at most one decimal point when decimals are allowed. */
    private static boolean isNumber(String value, boolean decimal) {
        int start = value.startsWith("-") ? 1 : 0;
        boolean digit = false;
        boolean point = false;
        for (int i = start; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (EdiUtils.isAsciiDigit(ch)) {
                digit = true;
            } else if (decimal && (ch == '.') && !point) {
                point = true;
            } else {
                return false;
            }
        }
        return digit;
    }

    /** CCYYMMDD or YYMMDD. */
    private static boolean isDate(String value) {
        if (!EdiUtils.isAllDigits(value)) {
            return false;
        }
        if (value.length() == 8) {
            return EdiUtils.isValidDate(value, "yyyyMMdd");
        }
        if (value.length() == 6) {
            return EdiUtils.isValidDate(value, "yyMMdd");
        }
        return false;
    }

    /** HHMM, HHMMSS, or HHMMSS followed by decimal seconds (D or DD). */
    private static boolean isTime(String value) {
        if (!EdiUtils.isAllDigits(value)) {
            return false;
        }
        if (value.length() == 4) {
            return EdiUtils.isValidDate(value, "HHmm");
        }
        if ((value.length() >= 6) && (value.length() <= 8)) {
            return EdiUtils.isValidDate(value.substring(0, 6), "HHmmss");
        }
        return false;
    }
}
