package ZenteVan;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RepeatingField extends BaseField {
    private ColumnDescriptor schema;
    private String name;
    private String qualifiedName;
    private List<String> values;
    private Vector instances;
    private int index;
    private int repeatCount;
    private int repeatIndex;
    private int line;
    private int column;
    private boolean nillable;

    public RepeatingField() {
        name = "";
        qualifiedName = "";
        this.values = new ArrayList<>();
        this.instances = new Vector();
        schema = null;
        this.index = 0;
        this.repeatCount = 1;
        this.repeatIndex = 0;
        ComponentSet components = new ComponentSet();
        this.instances.add(components);
        this.values.add("");
        this.nillable = false;
    }

    public RepeatingField(int line, int column) {
        this();
        this.line = line;
        this.column = column;
    }

    public void setSchema(ColumnDescriptor column) {
        setSchemaAndValue(column, "");
    }

    public void setSchemaAndValue(ColumnDescriptor column, String value) {
        this.index = 0;
        this.repeatCount = 1;
        this.repeatIndex = 0;
        this.schema = column;
        if (this.schema != null) {
            this.name = this.schema.getLabel();
            this.qualifiedName = this.schema.getTableName();
        }
        else {
            this.name = "";
            this.qualifiedName = "";
        }
        ComponentSet components = new ComponentSet();
        this.values.clear();
        this.instances.clear();
        this.instances.add(components);
        this.values.add(value);
    }

    public String getDisplayName() {
        return ((this.nillable && (this.qualifiedName.length() > 0))
                ? this.qualifiedName : this.name);
    }

    public String getLabel() {
        if (this.nillable && (getSchema() != null)) {
            return getSchema().getLabel();
        }
        if (ArrayUtils.hasText(this.name)) {
            return this.name;
        }
        return this.qualifiedName;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getQualifiedName() {
        return this.qualifiedName;
    }

    public void setNillable(boolean value) {
        this.nillable = value;
        for (int i = 0; i < this.instances.size(); i++) {
            ComponentSet components = (ComponentSet) this.instances.get(i);
            for (int j = 0; j < components.size(); j++) {
                Component item = components.get(j);
                item.setNillable(this.nillable);
            }
        }
    }

    public String getCurrentValue() {
        return this.values.get(getRepeatIndex());
    }

    public void setCurrentValue(String value) {
        if (value == null) {
            value = "";
        }
        this.values.set(getRepeatIndex(), value);
    }

    public char getFirstChar() {
        String value = getCurrentValue();
        if ((value != null) && (0 < value.length())) {
            return value.charAt(0);
        }
        return '\u0000';
    }

    public int getIntValue() {
        return EdiUtils.parseInt(getCurrentValue());
    }

    public String getRawValue() {
        return getCurrentValue();
    }

    public String getString(int componentIndex) throws DriverException {
        if ((componentIndex < 0) || (componentIndex >= getComponentCount())) {
            throw EdiUtils.missingComponentError(getDisplayName(),
                    componentIndex);
        }

        return getComponent(componentIndex).getValue();
    }

    public void setString(int componentIndex, String value)
            throws DriverException {
        if ((componentIndex < 0) || (componentIndex >= getMaxComponents())) {
            throw EdiUtils.missingComponentError(getDisplayName(),
                    componentIndex);
        }

        Component component = getOrCreateComponent(componentIndex);
        component.setValue(value);
    }

    public void setStringAt(int componentIndex, int offset, String value)
            throws DriverException {
        if ((componentIndex < 0) || (componentIndex >= getMaxComponents())) {
            throw EdiUtils.missingComponentError(getDisplayName(),
                    componentIndex);
        }

        Component component = getOrCreateComponent(componentIndex);
        component.setString(offset, value);
    }

    public ColumnDescriptor getSchema() {
        return this.schema;
    }

    public void bindSchema(ColumnDescriptor desc) {
        this.schema = desc;
        if (this.schema != null) {
            this.name = this.schema.getLabel();
            this.qualifiedName = this.schema.getTableName();
            if (this.schema.isRecord()) {
                ensureComponents();
                final CompositeNode record = (CompositeNode) desc;
                int count = this.values.size();
                for (int i = 0; i < count; i++) {
                    ComponentSet components = (ComponentSet) this.instances.get(i);
                    for (int j = 0; j < components.size(); j++) {
                        components.get(j).bindSchema(record.getChild(j));
                    }
                }
            }
        }
    }

    private void validateComponents(ParseContext formatContext,
                                    int elementPos, ErrorHandler reporter) {
        ensureComponents();
        if (reporter == null) {
            return;
        }
        if (isOptional()) {
            if (0 < getComponentCount()) {
                final Component child = getComponent(0);
                if (child.isEmpty()) {
                    return;
                }
            } else {
                return;
            }
        }
        for (int i = 0; i < getComponentCount(); i++) {
            final Component child = getComponent(i);
            if (child.getSchema() == null) {
                reporter.report(0, "Component at " + i
                                + " is not required, but is present.",
                        formatContext.getFileName(), formatContext.getSegmentName(),
                        "000", "8", "13", elementPos,
                        formatContext.getRowAt(elementPos),
                        formatContext.getColumnAt(elementPos));
            } else {
                child.validate(formatContext, i + 1, reporter);
            }
        }

        if (this.schema != null) {
            final CompositeNode composite = (CompositeNode) this.schema;
            if (composite.size() > this.getComponentCount()) {
                final ColumnDescriptor desc = composite.getChild(this.getComponentCount());
                if (!desc.isUnspecified()) {
                    final String errorMessage = "Component " + desc.getLabel() + " is required, but it's missing.";
                    reportError(reporter, 13,
                            errorMessage, formatContext, "1", elementPos,
                            line, column);
                }
            }
        }
    }

    private void reportError(ErrorHandler reporter, int severity,
                             String message, ParseContext formatContext, String category, int elementPos,
                             int row, int col) {
        reporter.report(severity, message,
                formatContext.getFileName(), formatContext.getSegmentName(),
                "000", "8", category, elementPos,
                row, col);
    }

    public int getRepeatCount() {
        return ((this.repeatCount > 1) ? this.repeatCount : 0);
    }

    public int trimRepeats() {
        int count = this.repeatCount;
        int savedIndex = getRepeatIndex();
        while (count > 0) {
            setRepeatIndex(count - 1);
            if (((isComplex()) && (countPresentComponents() > 0))
                    || ((!isComplex()) && (!isEmpty()))) {
                break;
            }
            --count;
        }
        setRepeatIndex(savedIndex);
        return count;
    }

    public int getRepeatIndex() {
        return this.repeatIndex;
    }

    public void setRepeatIndex(int value) {
        if ((value < 0) || (value >= this.repeatCount)) {
            throw new DriverException(1022,
                    "Invalid repeat index value.");
        }
        this.repeatIndex = value;
        this.index = 0;
    }

    public boolean isComplex() {
        if (this.schema != null) {
            return this.schema.isRecord();
        }
        return (getComponentCount() > 0);
    }

    public Component getComponent(int position) {
        ComponentSet components = getCurrentComponents();
        if (components.size() <= position) {
            return null;
        }
        return components.get(position);
    }

    public int getComponentCount() {
        ComponentSet components = getCurrentComponents();
        return components.size();
    }

    public int countPresentComponents() {
        int result = getComponentCount();
        while (result > 0) {
            final Component child = getComponent(result - 1);
            if ((!child.isEmpty())
                    || ((!isOptional()) && (!child.isOptional()))) {
                break;
            }
            --result;
        }
        return result;
    }

    public boolean isOptional() {
        return ((this.schema == null) || (this.schema.isUnspecified()));
    }

    public boolean isEmpty() {
        return EdiUtils.isEmpty(getCurrentValue());
    }

    @Override
    public boolean containsElement(String displayName) {
        for (int i = 0; i < getComponentCount(); i++) {
            final Component component = getComponent(i);
            if (EdiUtils.equalsIgnoreCase(displayName, component.getName())) {
                return (!component.isEmpty());
            }
        }
        return false;
    }

    public int getLine() {
        return this.line;
    }

    public int getColumn() {
        return this.column;
    }

    public void addRepeat() {
        ComponentSet components = new ComponentSet();
        this.instances.add(components);
        this.values.add("");
        ++this.repeatCount;
        ++this.repeatIndex;
    }

    public void removeRepeat() {
        if (this.repeatCount > 1) {
            this.instances.removeElementAt(this.instances.size() - 1);
            this.values.remove(this.values.size() - 1);
            --this.repeatCount;
            if (this.repeatIndex >= this.repeatCount) {
                this.repeatIndex = this.repeatCount - 1;
            }
        }
    }

    public void addComponent(Component component) {
        ComponentSet components = getCurrentComponents();

        int n = components.size();
        if ((component.getSchema() == null) && (this.schema != null)) {
            if (!this.schema.isRecord()) {
                String message = "Schema says element " + this.getDisplayName()
                        + " is simple, but document contains composites.";
                throw new DriverException(
                        1099, message);
            }
            CompositeNode record = (CompositeNode) this.schema;
            component.bindSchema(record.getChild(n));
        }
        components.add(component);
    }

    public void appendTo(DelimiterSet delims, boolean includeRight,
                         StringBuilder builder) {
        if (!isComplex()) {
            if ((!isOptional()) || (!isEmpty())) {
                AbstractFormatter.formatPadded((SimpleDescriptor) this.schema,
                        getCurrentValue(), delims, builder);
            }
        } else {
            int count;
            if (includeRight) {
                count = getComponentCount();
            } else {
                count = countPresentComponents();
            }
            for (int i = 0; i < count; i++) {
                Component component = getComponent(i);
                component.appendTo(delims, includeRight, builder);
                if (i < (count - 1)) {
                    builder.append(delims.getComponentDelimiter());
                }
            }
        }
    }

    public void validate(ParseContext formatContext, int elementPos,
                         ErrorHandler reporter) {
        if ((this.schema != null) && (reporter != null)) {
            if (this.repeatCount > this.schema.getScale()) {
                String errMsg = "Field " + getDisplayName()
                        + " has " + this.repeatCount
                        + " repetitions, but schema only allows "
                        + this.schema.getScale()
                        + ".";
                reporter.report(32, errMsg,
                        formatContext.getFileName(),
                        formatContext.getSegmentName(),
                        "000",
                        "8", "12", elementPos,
                        formatContext.getRowAt(elementPos),
                        formatContext.getColumnAt(elementPos));
            }

            for (int i = 0; i < this.repeatCount; i++) {
                setRepeatIndex(i);
                if (isComplex()) {
                    validateComponents(formatContext, elementPos, reporter);
                } else {
                    ParseContext.validateSimpleField(formatContext, reporter,
                            (SimpleDescriptor) this.schema,
                            getCurrentValue(), elementPos, 0);
                }
            }
            setRepeatIndex(0);
        }
    }

    public void validateAgainst(ColumnDescriptor desc, int elementPos,
                                ParseContext formatContext, ErrorHandler reporter) {
        if ((desc != null) && (reporter != null)) {
            if (this.repeatCount > desc.getScale()) {
                String errMsg = "Field " + getDisplayName()
                        + " has " + this.repeatCount
                        + " repetitions, but schema only allows "
                        + desc.getScale()
                        + ".";
                reporter.report(32, errMsg,
                        formatContext.getFileName(),
                        formatContext.getSegmentName(),
                        "000",
                        "8", "12", elementPos,
                        formatContext.getRowAt(elementPos),
                        formatContext.getColumnAt(elementPos));
            }

            for (int i = 0; i < this.repeatCount; i++) {
                setRepeatIndex(i);
                if (desc.isRecord()) {
                    ParseContext.validateCompositeField(formatContext, reporter,
                            (CompositeNode) desc, elementPos,
                            getComponentsOrNull());
                } else {
                    ParseContext.validateSimpleField(formatContext, reporter,
                            (SimpleDescriptor) desc,
                            getCurrentValue(), elementPos, 0);
                }
            }
            setRepeatIndex(0);
        }
    }

    public void processChildren(int elementPos, String methodName, int arg2,
                                ErrorHandler reporter) {
        if ((this.schema != null) && (reporter != null) && (isComplex())) {
            CompositeNode record = (CompositeNode) this.schema;
            for (int i = 0; i < this.repeatCount; i++) {
                setRepeatIndex(i);
                record.applyAll(this, elementPos, methodName, arg2, this.line,
                        this.column, reporter);
            }
            setRepeatIndex(0);
        }
    }

    private Component getOrCreateComponent(int componentIndex) {
        ComponentSet components = getCurrentComponents();
        final CompositeNode record = (CompositeNode) this.schema;

        int n = components.size();
        Component component = null;
        if (componentIndex < n) {
            component = components.get(componentIndex);
        }
        if (component == null) {
            final Component created = new Component();
            initComponent(created, record, componentIndex);

            if (componentIndex < n) {
                components.set(created, componentIndex);
            } else if (componentIndex >= n) {
                for (int j = n; j < componentIndex; j++) {
                    Component filler = new Component();
                    initComponent(filler, record, j);
                    components.add(filler);
                }
                components.add(created);
            }
            component = components.get(componentIndex);
        }
        return component;
    }

    private int getMaxComponents() {
        if (this.schema == null) {
            return 999999999;
        }
        CompositeNode record = (CompositeNode) this.schema;
        return record.size();
    }

    private void initComponent(final Component componentValue, final CompositeNode record, int componentIndex) {
        if (record != null) {
            componentValue.setSchema(record.getChild(componentIndex));
        }
    }

    public ComponentSet getCurrentComponents() {
        return (ComponentSet) this.instances.get(getRepeatIndex());
    }

    private ComponentSet getComponentsOrNull() {
        ComponentSet result = null;
        try {
            result = getCurrentComponents();
        } catch (Exception ignored) {
        }
        if ((result != null) && (result.size() <= 0)
                && (!EdiUtils.isEmpty(getCurrentValue()))) {
            Component component = new Component();
            component.setValue(getCurrentValue());
            result.add(component);
        }
        return result;
    }

    private void ensureComponents() {
        if (!isComplex()) {
            return;
        }
        final CompositeNode record = (CompositeNode) this.getSchema();

        final ColumnDescriptor firstChild = record.getChild(0);
        final int count = this.values.size();
        for (int i = 0; i < count; ++i) {
            while (this.instances.size() <= i) {
                this.instances.add(new ComponentSet ());
            }
            final ComponentSet components = ((ComponentSet) this.instances.get(i));
            if ((components.size() <= 0) && (!EdiUtils.isEmpty(this.values.get(i)))) {
                Component component = new Component();
                component.setValue(this.values.get(i));
                component.bindSchema(firstChild);
                components.add(component);
            }
        }
    }

    @Override
    public Object clone() {
        RepeatingField result = new RepeatingField();
        result.schema = this.schema;
        result.name = this.name;
        result.qualifiedName = this.qualifiedName;
        result.line = this.line;
        result.column = this.column;
        result.setNillable(this.nillable);
        int savedIndex = this.repeatIndex;
        for (int r = 0; r < this.repeatCount; ++r) {
            if (r > 0) {
                result.addRepeat();
            }
            this.repeatIndex = r;
            if (isComplex()) {
                for (int i = 0; i < this.getComponentCount(); ++i) {
                    result.addComponent((Component) this.getComponent(i).clone());
                }
            } else {
                result.setCurrentValue(this.getCurrentValue());
            }
        }
        this.repeatIndex = savedIndex;
        result.repeatIndex = savedIndex;
        return result;
    }
}
