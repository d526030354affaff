package ZenteVan;

/**
 * One component of a composite EDI data element: a value, or, when its schema is itself a
 * composite, a list of sub-components.
 */
public class Component extends BaseField {
    private ColumnDescriptor schema;
    private String name;
    private String qualifiedName;
    private String value;
    private ComponentSet subComponents;
    private boolean nillable;

    public Component() {
        this.name = "";
        this.qualifiedName = "";
        this.value = "";
        this.subComponents = new ComponentSet();
        this.schema = null;
        this.nillable = false;
    }

    /** The component's name: its qualified name when nillable names are used and it has one. */
    public String getName() {
        return ((this.nillable && (this.qualifiedName.length() > 0))
                ? this.qualifiedName : this.name);
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setNillable(boolean value) {
        this.nillable = value;
        for (int i = 0; i < this.subComponents.size(); i++) {
            this.subComponents.get(i).setNillable(value);
        }
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = (value == null) ? "" : value;
    }

    public ColumnDescriptor getSchema() {
        return this.schema;
    }

    /** Sets the schema and the names it gives; drops any sub-components. */
    public void setSchema(ColumnDescriptor desc) {
        this.subComponents = new ComponentSet();
        bindSchema(desc);
    }

    /** Sets the schema and the names it gives, binding the sub-components to the schema's children. */
    public void bindSchema(ColumnDescriptor desc) {
        this.schema = desc;
        if (this.schema != null) {
            this.name = this.schema.getLabel();
            this.qualifiedName = this.schema.getTableName();
            if (this.schema.isRecord()) {
                final CompositeNode record = (CompositeNode) desc;
                for (int i = 0; i < this.subComponents.size(); i++) {
                    this.subComponents.get(i).bindSchema(record.getChild(i));
                }
            }
        }
        else {
            this.name = "";
            this.qualifiedName = "";
        }
    }

    /** True when the component has sub-components (by its schema, or by its content when it has none). */
    public boolean isComplex() {
        if (this.schema != null) {
            return this.schema.isRecord();
        }
        return (this.subComponents.size() > 0);
    }

    /** True when the component holds no value (nor any sub-component with one). */
    public boolean isEmpty() {
        if (isComplex()) {
            for (int i = 0; i < this.subComponents.size(); i++) {
                if (!this.subComponents.get(i).isEmpty()) {
                    return false;
                }
            }
            return true;
        }
        return EdiUtils.isEmpty(this.value);
    }

    /** True when the schema does not require the component (or there is no schema). */
    public boolean isOptional() {
        return ((this.schema == null) || (this.schema.isUnspecified()));
    }

    @Override
    public boolean containsElement(String displayName) {
        for (int i = 0; i < this.subComponents.size(); i++) {
            final Component x = this.subComponents.get(i);
            if (EdiUtils.equalsIgnoreCase(displayName, x.getName())) {
                return (!x.isEmpty());
            }
        }
        return false;
    }

    public int getSubComponentCount() {
        return this.subComponents.size();
    }

    /** The number of sub-components without the trailing empty optional ones. */
    public int countPresentSubComponents() {
        int result = this.subComponents.size();
        while (result > 0) {
            final Component child = this.subComponents.get(result - 1);
            if (!child.isEmpty() || (!isOptional() && !child.isOptional())) {
                break;
            }
            --result;
        }
        return result;
    }

    public Component getSubComponent(int position) {
        if (this.subComponents.size() <= position) {
            return null;
        }
        return this.subComponents.get(position);
    }

    public void addSubComponent(Component component) {
        if ((component.getSchema() == null) && (this.schema != null) && this.schema.isRecord()) {
            component.bindSchema(((CompositeNode) this.schema).getChild(this.subComponents.size()));
        }
        this.subComponents.add(component);
    }

    /** Sets the value of the sub-component at the given position, adding empty ones before it as needed. */
    public void setString(int position, String value) throws DriverException {
        if (position < 0) {
            throw EdiUtils.missingComponentError(getName(), position);
        }
        CompositeNode record = (this.schema != null && this.schema.isRecord()) ? (CompositeNode) this.schema : null;
        if (record != null && position >= record.size()) {
            throw EdiUtils.missingComponentError(getName(), position);
        }
        while (this.subComponents.size() <= position) {
            Component filler = new Component();
            if (record != null) {
                filler.setSchema(record.getChild(this.subComponents.size()));
            }
            this.subComponents.add(filler);
        }
        this.subComponents.get(position).setValue(value);
    }

    /** Validates the value (or the sub-components) against the schema; position is the component's 1-based position. */
    public void validate(ParseContext formatContext, int position, ErrorHandler reporter) {
        if ((this.schema == null) || (reporter == null)) {
            return;
        }
        if (this.schema.isRecord()) {
            ParseContext.validateCompositeField(formatContext, reporter,
                    (CompositeNode) this.schema, position, this.subComponents);
        } else {
            ParseContext.validateSimpleField(formatContext, reporter,
                    (SimpleDescriptor) this.schema, this.value, position, position);
        }
    }

    /** Writes the component: its value padded per its schema, or its sub-components between sub-component delimiters. */
    public void appendTo(DelimiterSet delims, boolean includeRight, StringBuilder builder) {
        if (!isComplex()) {
            if ((!isOptional()) || (!isEmpty())) {
                AbstractFormatter.formatPadded((SimpleDescriptor) this.schema,
                        this.value, delims, builder);
            }
        } else {
            int lim = includeRight ? this.subComponents.size() : countPresentSubComponents();
            for (int i = 0; i < lim; i++) {
                this.subComponents.get(i).appendTo(delims, includeRight, builder);
                if (i < (lim - 1)) {
                    builder.append(delims.getSubcomponentDelimiter());
                }
            }
        }
    }

    @Override
    public Object clone() {
        Component result = new Component();
        result.schema = this.schema;
        result.name = this.name;
        result.qualifiedName = this.qualifiedName;
        result.value = this.value;
        result.nillable = this.nillable;
        for (int i = 0; i < this.subComponents.size(); i++) {
            result.subComponents.add((Component) this.subComponents.get(i).clone());
        }
        return result;
    }
}
