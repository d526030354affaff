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
        ComponentSet cs = new ComponentSet();
        this.instances.add(cs);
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
        ComponentSet cs = new ComponentSet();
        this.values.clear();
        this.instances.clear();
        this.instances.add(cs);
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
            ComponentSet cs = (ComponentSet) this.instances.get(i);
            for (int j = 0; j < cs.size(); j++) {
                Component item = cs.get(j);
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

    public String getString(int courantIndex) throws DriverException {
        if ((courantIndex < 0) || (courantIndex >= getComponentCount())) {
            throw EdiUtils.missingComponentError(getDisplayName(),
                    courantIndex);
        }

        return getComponent(courantIndex).getValue();
    }

    public void setString(int courantIndex, String value)
            throws DriverException {
        if ((courantIndex < 0) || (courantIndex >= getMaxRepeats())) {
            throw EdiUtils.missingComponentError(getDisplayName(),
                    courantIndex);
        }

        Component cur = getOrCreateComponent(courantIndex);
        cur.setValue(value);
    }

    public void setStringAt(int courantIndex, int courantOffset, String value)
            throws DriverException {
        if ((courantIndex < 0) || (courantIndex >= getMaxRepeats())) {
            throw EdiUtils.missingComponentError(getDisplayName(),
                    courantIndex);
        }

        Component cur = getOrCreateComponent(courantIndex);
        cur.setString(courantOffset, value);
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
                int cnt = this.values.size();
                for (int i = 0; i < cnt; i++) {
                    ComponentSet cs = (ComponentSet) this.instances.get(i);
                    for (int j = 0; j < cs.size(); j++) {
                        cs.get(j).bindSchema(record.getChild(j));
                    }
                }
            }
        }
    }

    private void validateComponents(ParseContext formatContext,
                                    int pendingError, ErrorHandler reporter) {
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
                        "000", "8", "13", pendingError,
                        formatContext.getRowAt(pendingError),
                        formatContext.getColumnAt(pendingError));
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
                            errorMessage, formatContext, "1", pendingError,
                            line, column);
                }
            }
        }
    }

    private void reportError(ErrorHandler reporter, int severity,
                             String message, ParseContext formatContext, String category, int recordIndex,
                             int i, int j) {
        reporter.report(severity, message,
                formatContext.getFileName(), formatContext.getSegmentName(),
                "000", "8", category, recordIndex,
                i, j);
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
        ComponentSet cs = getCurrentComponents();
        if (cs.size() <= position) {
            return null;
        }
        return cs.get(position);
    }

    public int getComponentCount() {
        ComponentSet cs = getCurrentComponents();
        return cs.size();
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
            final Component x = getComponent(i);
            if (EdiUtils.equalsIgnoreCase(displayName, x.getName())) {
                return (!x.isEmpty());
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
        ComponentSet cs = new ComponentSet();
        this.instances.add(cs);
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
        ComponentSet cs = getCurrentComponents();

        int n = cs.size();
        if ((component.getSchema() == null) && (this.schema != null)) {
            if (!this.schema.isRecord()) {
                String message = "Schema says element " + this.getDisplayName()
                        + " is simple, but document contains composites.";
                throw new DriverException(
                        1099, message);
            }
            CompositeNode car = (CompositeNode) this.schema;
            component.bindSchema(car.getChild(n));
        }
        cs.add(component);
    }

    public void appendTo(DelimiterSet delims, boolean includeRight,
                         StringBuilder builder) {
        if (!isComplex()) {
            if ((!isOptional()) || (!isEmpty())) {
                AbstractFormatter.formatPadded((SimpleDescriptor) this.schema,
                        getCurrentValue(), delims, builder);
            }
        } else {
            int lim;
            if (includeRight) {
                lim = getComponentCount();
            } else {
                lim = countPresentComponents();
            }
            for (int i = 0; i < lim; i++) {
                Component cur = getComponent(i);
                cur.appendTo(delims, includeRight, builder);
                if (i < (lim - 1)) {
                    builder.append(delims.getComponentDelimiter());
                }
            }
        }
    }

    public void validate(ParseContext formatContext, int pendingError,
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
                        "8", "12", pendingError,
                        formatContext.getRowAt(pendingError),
                        formatContext.getColumnAt(pendingError));
            }

            for (int i = 0; i < this.repeatCount; i++) {
                setRepeatIndex(i);
                if (isComplex()) {
                    validateComponents(formatContext, pendingError, reporter);
                } else {
                    ParseContext.validateSimpleField(formatContext, reporter,
                            (SimpleDescriptor) this.schema,
                            getCurrentValue(), pendingError, 0);
                }
            }
            setRepeatIndex(0);
        }
    }

    public void validateAgainst(ColumnDescriptor desc, int pendingError,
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
                        "8", "12", pendingError,
                        formatContext.getRowAt(pendingError),
                        formatContext.getColumnAt(pendingError));
            }

            for (int i = 0; i < this.repeatCount; i++) {
                setRepeatIndex(i);
                if (desc.isRecord()) {
                    ParseContext.validateCompositeField(formatContext, reporter,
                            (CompositeNode) desc, pendingError,
                            getComponentsOrNull());
                } else {
                    ParseContext.validateSimpleField(formatContext, reporter,
                            (SimpleDescriptor) desc,
                            getCurrentValue(), pendingError, 0);
                }
            }
            setRepeatIndex(0);
        }
    }

    public void processChildren(int pendingError, String methodName, int arg2,
                                ErrorHandler reporter) {
        if ((this.schema != null) && (reporter != null) && (isComplex())) {
            CompositeNode cn = (CompositeNode) this.schema;
            for (int i = 0; i < this.repeatCount; i++) {
                setRepeatIndex(i);
                cn.applyAll(this, pendingError, methodName, arg2, this.line,
                        this.column, reporter);
            }
            setRepeatIndex(0);
        }
    }

    private Component getOrCreateComponent(int courantIndex) {
        ComponentSet cs = getCurrentComponents();
        final CompositeNode record = (CompositeNode) this.schema;

        int n = cs.size();
        Component component = null;
        if (courantIndex < n) {
            component = cs.get(courantIndex);
        }
        if (component == null) {
            final Component x = new Component();
            initComponent(x, record, courantIndex);

            if (courantIndex < n) {
                cs.set(x, courantIndex);
            } else if (courantIndex >= n) {
                for (int j = n; j < courantIndex; j++) {
                    Component filler = new Component();
                    initComponent(filler, record, j);
                    cs.add(filler);
                }
                cs.add(x);
            }
            component = cs.get(courantIndex);
        }
        return component;
    }

    private int getMaxRepeats() {
        if (this.schema == null) {
            return 999999999;
        }
        CompositeNode cn = (CompositeNode) this.schema;
        return cn.size();
    }

    private void initComponent(final Component componentValue, final CompositeNode record, int courantIndex) {
        if (record != null) {
            componentValue.setSchema(record.getChild(courantIndex));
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
            Component x = new Component();
            x.setValue(getCurrentValue());
            result.add(x);
        }
        return result;
    }

    private void ensureComponents() {
        if (!isComplex()) {
            return;
        }
        final CompositeNode rootArcs = (CompositeNode) this.getSchema();

        final ColumnDescriptor firstChild = rootArcs.getChild(0);
        final int cnt = this.values.size();
        for (int i = 0; i < cnt; ++i) {
            while (this.instances.size() <= i) {
                this.instances.add(new ComponentSet ());
            }
            final ComponentSet cs = ((ComponentSet) this.instances.get(i));
            if ((cs.size() <= 0) && (!EdiUtils.isEmpty(this.values.get(i)))) {
                Component cur = new Component();
                cur.setValue(this.values.get(i));
                cur.bindSchema(firstChild);
                cs.add(cur);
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
        if (isComplex()) {
            for (int i = 0; i < this.getComponentCount(); ++i) {
                result.addComponent(this.getComponent(i));
            }
        } else {
            result.setCurrentValue(this.getCurrentValue());
        }
        return result;
    }
}
