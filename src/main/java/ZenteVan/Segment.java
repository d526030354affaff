package ZenteVan;

import java.util.Vector;

/**
 * An EDI segment: its tag, an optional segment name, the schema node it was matched to and its
 * data elements (0-based positions: field 0 is the segment's first element, e.g. ISA01).
 */
public class Segment {
    private String name = "";
    private String segmentName = "";
    private SchemaNode schema;
    private final Vector<RepeatingField> fields = new Vector<RepeatingField>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = (segmentName == null) ? "" : segmentName;
    }

    public SchemaNode getSchema() {
        return schema;
    }

    /** Matches the segment to a schema node; the segment takes the node's name. */
    public void setNode(SchemaNode node) {
        this.schema = node;
        if (node != null) {
            setName(node.getName());
        }
    }

    public int getFieldCount() {
        return fields.size();
    }

    /** The number of fields without the trailing empty optional ones. */
    public int getActualFieldCount() {
        int result = fields.size();
        while (result > 0) {
            RepeatingField field = fields.get(result - 1);
            if (field.trimRepeats() > 0 || !field.isOptional()) {
                break;
            }
            --result;
        }
        return result;
    }

    public RepeatingField getField(int index) {
        return fields.get(index);
    }

    public void addField(RepeatingField field) {
        fields.add(field);
    }

    /** The value of the field at the given position. */
    public String getString(int index) throws DriverException {
        if (index < 0 || index >= fields.size()) {
            throw EdiUtils.missingElementError(name, index);
        }
        return fields.get(index).getCurrentValue();
    }

    /** Sets the value of the field at the given position, adding empty fields before it as needed. */
    public void setString(int index, String value) throws DriverException {
        if (index < 0) {
            throw EdiUtils.missingElementError(name, index);
        }
        while (fields.size() <= index) {
            fields.add(new RepeatingField());
        }
        fields.get(index).setCurrentValue(value);
    }

    public void setInt(int index, int value) throws DriverException {
        setString(index, Integer.toString(value));
    }
}
