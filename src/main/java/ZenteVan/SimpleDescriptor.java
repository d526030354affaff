package ZenteVan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Schema of a simple EDI data element (or of a simple component of a composite): its data
 * type code, minimum and maximum length, and the code list its values are taken from.
 * The label is the element's id, the alias its description.
 */
public class SimpleDescriptor extends ColumnDescriptor {
    private final int formatType;
    private final int minLength;
    private final int maxLength;
    private final Map<String, String> codes = new LinkedHashMap<String, String>();

    /**
     * @param label the element id.
     * @param formatType the data type code the value is padded by (see AbstractFormatter.formatPadded).
     * @param minLength the minimum length; values are padded to it.
     * @param maxLength the maximum length.
     */
    public SimpleDescriptor(String label, int formatType, int minLength, int maxLength) {
        setLabel(label);
        this.formatType = formatType;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public int getKind() {
        return 1;
    }

    /** A simple element holds one value. */
    @Override
    public int getMode() {
        return 1;
    }

    public int getFormatType() {
        return formatType;
    }

    /** The width values are padded to: the minimum length. */
    public int getWidth() {
        return minLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /** Adds a code of the element's code list with its description. */
    public void addCode(String code, String description) {
        codes.put(code, description);
    }

    public boolean isCodeList() {
        return !codes.isEmpty();
    }

    /** The description of a code of the element's code list, or null when it is not one of them. */
    public String lookupCode(String code) {
        return code == null ? null : codes.get(code);
    }

    @Override
    public boolean isSameAs(ColumnDescriptor compareTo) {
        if (compareTo.getKind() != 1 || !super.isSameAs(compareTo)) {
            return false;
        }
        SimpleDescriptor other = (SimpleDescriptor) compareTo;
        return formatType == other.formatType && minLength == other.minLength
                && maxLength == other.maxLength && codes.equals(other.codes);
    }
}
