/*
 * Models one select-list column that is either a constant (a literal or a named parameter) or a
 * reference to a column of an underlying row. For a constant, initialize builds the value and its
 * metadata once. For a reference, a(int, ColumnMetadata2) records the column index and the source
 * metadata. evaluate then returns the cached constant, or fetches the value at columnIndex from
 * the execution context and caches it in value. Most boolean flags ask the parent source and are
 * false when there is none. copyFor moves only value, position, both indexes and source onto the
 * instance from newInstance, replacing ordinal position and context.
 */
package ZenteVan;

import java.math.BigDecimal;
import java.util.List;

public abstract class BaseColumn implements AuditRecord {
    public static String constMarker = "@Const@";
    private ColumnMetadata2 metadata;
    /**
     * Index into the execution context's row; stays -1 until setColumnIndex or the metadata
     * binding sets it, and evaluate treats any negative value as "no column" and returns the NULL
     * value.
     */
    private int columnIndex = -1;
    /**
     * Index into a source context read by d(ExecutionContext); while negative that method returns
     * null.
     */
    private int sourceIndex = -1;
    private int position = -1;
    private ColumnSource2 parent;
    private QueryResult value;
    private Expression2 expression;
    private String name;
    private String alias;
    private String tableAlias;
    private ConnectionHandle2 table;
    /**
     * Makes initialize run its body at most once per instance, so a column compared many times in
     * a(ColumnSource2, Block) is built only once.
     */
    private boolean initialized = false;
    /**
     * Can be set directly through a(boolean), and is also set during initialize when the metadata
     * carries IsPseudoColumn=true; initialize never clears it.
     */
    private boolean pseudoColumn = false;
    private Expression2 source;
    private int ordinalPosition = -1;
    private NodeTree context;

    @Override
    public AuditRecord r() throws Exception {
        // Copies this column keeping its current ordinal position and context.
        return copyFor(this.ordinalPosition, this.context);
    }

    @Override
    public AuditRecord copyFor(int ordinalPosition, NodeTree context) throws Exception {
        // Fields not copied here (expression, name, alias, table, metadata, parent, flags) are
        // whatever newInstance gives the new object.
        BaseColumn copy = newInstance();
        copy.value = this.value;
        copy.position = this.position;
        copy.sourceIndex = this.sourceIndex;
        copy.columnIndex = this.columnIndex;
        copy.source = this.source;
        copy.ordinalPosition = ordinalPosition;
        copy.context = context;
        return copy;
    }

    protected abstract BaseColumn newInstance() throws Exception;

    protected BaseColumn(Expression2 source, Expression2 expression, String name, ConnectionHandle2 table, String alias, String tableAlias, ColumnSource2 parent) {
        this.expression = expression;
        this.source = source;
        this.name = name;
        this.table = table;
        this.alias = alias;
        // An explicit table alias wins; otherwise the table's own alias is used, and with no table
        // the alias is null.
        this.tableAlias = tableAlias == null ? table == null ? null : table.getAlias() : tableAlias;
        this.parent = parent;
    }

    protected void setOrdinalPosition(int ordinalPosition) {
        this.ordinalPosition = ordinalPosition;
    }

    @Override
    public NodeTree K() {
        return this.context;
    }

    protected ColumnDescriptor2 newBinding(String name, int typeCode, int length, Block block) throws Exception {
        // Builds the descriptor used for constant columns: index -1, blank catalog and table
        // parts, the given label, this column's alias, the SQL type and the text length as display
        // size.
        return new ColumnDescriptor2(-1, "", "", "", "", name, s(), typeCode, 0, length, 0, 0, false, false, false, true, true, false, false, null, null, null);
    }

    @Override
    public boolean d(Object other) {
        // Compares by identity with the source expression, not by equals, so an equal but distinct
        // expression object does not match.
        return other != null && this.source == other;
    }

    @Override
    public boolean a(List<Object> list) {
        if (list == null) {
            return false;
        }
        for (Object obj : list) {
            if (d(obj)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean j() {
        // A parameter column is a literal marked as a parameter; its value comes from the block's
        // parameter list rather than from the literal itself.
        return this.expression instanceof Literal && ((Literal) this.expression).isParameter();
    }

    @Override
    public Expression2 g() {
        return this.source;
    }

    @Override
    public void a(ColumnSource2 parent) {
        this.parent = parent;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public void b(ConnectionHandle2 table) {
        this.table = table;
        // The stored table alias is replaced only when the new table has a non-empty alias;
        // otherwise the alias from construction or an earlier call is kept.
        if (table != null && table.getAlias() != null && table.getAlias().length() > 0) {
            this.tableAlias = table.getAlias();
        }
    }

    @Override
    public String getColumnName() {
        return this.name;
    }

    @Override
    public ConnectionHandle2 getTable() {
        return this.table;
    }

    @Override
    public String s() {
        return this.alias;
    }

    @Override
    public String p() {
        return this.tableAlias;
    }

    @Override
    public boolean n() {
        return getParent() != null && getParent().n();
    }

    @Override
    public boolean B() {
        return getParent() != null && getParent().B();
    }

    @Override
    public boolean C() {
        return getParent() != null && getParent().C();
    }

    @Override
    public boolean m() {
        // True for constant columns, false for plain column references; most branching in this
        // class turns on this flag.
        return this.expression != null;
    }

    @Override
    public boolean D() {
        return getParent() != null && getParent().D();
    }

    @Override
    public boolean E() {
        return getParent() != null && getParent().E();
    }

    @Override
    public boolean F() {
        return getParent() != null && getParent().F();
    }

    @Override
    public boolean G() {
        return getParent() != null && getParent().G();
    }

    @Override
    public void a(ColumnEditor editor) {
    }

    @Override
    public boolean o() {
        return getParent() != null && getParent().o();
    }

    @Override
    public ColumnSource2 getParent() {
        return this.parent;
    }

    @Override
    public Object getValue() {
        // value must already be set, by initialize, evaluate or copyFor, before this is called.
        return this.value.getValue();
    }

    @Override
    public void setValue(Object data) {
    }

    @Override
    public void update(Object data) {
        // Does nothing until a value exists.
        if (this.value != null) {
            this.value.update(data);
        }
    }

    @Override
    public void initialize(Block block) throws Exception {
        if (this.initialized) {
            return;
        }
        if (m()) {
            // For a parameter, the value, string form and SQL type all come from the block's
            // parameter of the same name, and the metadata is labelled with the parameter name.
            boolean convertToGmt = block.isConvertDateTimeToGmt();
            if (j()) {
                Parameter parameter = block.getParameter(((Literal) this.expression).getParameterName());
                this.value = new ColumnType(parameter.getValue(), parameter.getValueAsString(), parameter.getSqlType(), convertToGmt);
                String text = this.value.toString();
                this.metadata = newBinding(parameter.getName(), parameter.getSqlType(), text.length(), block);
            } else {
                LiteralValue literal = this.expression.getValue();
                // For a plain literal, text is the literal's string form, with "<null>" passed to
                // asString as its fallback, and when the column has no alias that text becomes the
                // label, so an unaliased literal 42 is labelled "42".
                String text = literal.asString("<null>");
                this.value = createValue(literal, text, block);
                String label = s();
                if (label == null || label.length() == 0) {
                    label = text;
                }
                this.metadata = newBinding(label, literal.getSqlType(), text.length(), block);
            }
        }
        // For column references, metadata here is whatever an earlier a(int, ColumnMetadata2) call
        // stored, so the pseudo-column check only sees it if binding came first.
        this.pseudoColumn = this.pseudoColumn || (this.metadata != null && StringUtil2.equalsIgnoreCase(this.metadata.getProperty("IsPseudoColumn"), "true"));
        this.initialized = true;
    }

    /**
     * Wraps a literal into a query value according to its kind; the GMT conversion setting from
     * the block is applied only to date-time values.
     */
    public static QueryResult createValue(LiteralValue literal, String text, Block block) throws Exception {
        ValueKind kind = literal.getType();
        int typeCode = literal.getSqlType();
        if (kind == ValueKind.BOOLEAN) {
            // A literal with no object stays null instead of becoming false; otherwise toBoolean
            // is called with false as its default.
            Boolean value = literal.getObject() == null ? null : Boolean.valueOf(literal.toBoolean(false));
            return new ColumnType(value, text, typeCode, false);
        } else if (kind == ValueKind.DATETIME) {
            Object value = literal.getObject();
            // Values that are already date-time objects are wrapped as they are, without
            // conversion.
            if ((value instanceof DateTimeValue) || (value instanceof java.time.temporal.Temporal)) {
                return new ColumnType(value, text, typeCode, block.isConvertDateTimeToGmt());
            }
            DateTimeValue result;
            if (value == null) {
                result = null;
            } else {
                // DATE and TIME literals are converted from their string form by the block's
                // converter, while any other date-time type goes through asDateTime.
                boolean dateOrTime = typeCode == java.sql.Types.TIME || typeCode == java.sql.Types.DATE;
                if (dateOrTime) {
                    result = (DateTimeValue) block.createConverter(true).convert((Object) literal.asString((String) null), typeCode, 0);
                } else {
                    result = literal.asDateTime((DateTimeValue) null);
                }
            }
            return new ColumnType(result, text, typeCode, block.isConvertDateTimeToGmt());
        } else if (kind == ValueKind.NUMBER) {
            Object value = literal.getObject();
            // A numeric literal whose object is still a String is stored as BigDecimal 0.0, while
            // text keeps the original spelling.
            if (value instanceof String) {
                value = new BigDecimal("0.0");
            }
            return new ColumnType(value, text, typeCode, false);
        } else if (kind == ValueKind.NULL) {
            // Null literals share the single NULL_VALUE instance.
            return ColumnType.NULL_VALUE;
        } else {
            if (kind == ValueKind.STRING) {
                return new ColumnType(literal.asString((String) null), text, typeCode, false);
            }
            return new ColumnType(literal.getObject(), text, typeCode, false);
        }
    }

    @Override
    public QueryResult evaluate(ExecutionContext context) throws Exception {
        // A pseudo column that has not been bound to a row index yields NULL, even when it is a
        // constant.
        if (isPseudoColumn() && this.columnIndex < 0) {
            return ColumnType.NULL_VALUE;
        }
        // Column references read and cache the row value on each call, while constants return what
        // initialize stored, which is null if initialize has not run.
        if (!m()) {
            if (this.columnIndex < 0) {
                return ColumnType.NULL_VALUE;
            }
            this.value = context.getValue(this.columnIndex);
        }
        return this.value;
    }

    @Override
    public QueryResult d(ExecutionContext sourceContext) {
        // Bounds-checked read: a sourceIndex of 3 needs a context of size 4 or more, otherwise
        // null is returned.
        if (this.sourceIndex >= 0 && sourceContext != null && sourceContext.size() > this.sourceIndex) {
            return sourceContext.getValue(this.sourceIndex);
        }
        return null;
    }

    @Override
    public int compareKeys(QueryResult other, Block block) {
        // Orders a missing value against a present one without calling compareKeys: both null
        // gives 0, only this value null gives -2147483647, only other null gives
        // Integer.MAX_VALUE, and otherwise the stored value decides.
        return this.value == null ? other == null ? 0 : -2147483647 : other == null ? Integer.MAX_VALUE : this.value.compareKeys(other, block);
    }

    @Override
    public void setColumnIndex(int index) {
        this.columnIndex = index;
    }

    @Override
    public int q() {
        return this.columnIndex;
    }

    @Override
    public void a(int index) {
        this.sourceIndex = index;
    }

    @Override
    public int getSource() {
        return this.sourceIndex;
    }

    @Override
    public void b(int pos) {
        // With a parent the position is stored on the parent and this column's own field, returned
        // by u(), stays as it was.
        if (getParent() != null) {
            getParent().b(pos);
        } else {
            this.position = pos;
        }
    }

    @Override
    public int u() {
        return this.position;
    }

    @Override
    public boolean hasNoEntries() {
        return this.value == null || this.value.hasNoEntries();
    }

    @Override
    public int getTypeCode() {
        // With no value yet, the type code is that of NULL_VALUE and the scale is -99.
        return this.value == null ? ColumnType.NULL_VALUE.getTypeCode() : this.value.getTypeCode();
    }

    @Override
    public int getScale() {
        return this.value == null ? -99 : this.value.getScale();
    }

    @Override
    public void processRow(RowEvent e, RowEvent source) {
    }

    @Override
    public List<RowEvent> l() {
        return null;
    }

    @Override
    public boolean a(ColumnSource2 other, Block block) throws Exception {
        // Two audit columns match as follows. Parameter columns match only parameter columns with
        // the same name, ignoring case. A constant never matches a reference. Two constants are
        // initialized and compared by value, with 0 meaning equal. Two references need equal
        // column names and table aliases, ignoring case, before ColumnMatcher decides. The
        // parameter and constant cases return without consulting ColumnMatcher.
        if (other instanceof AuditRecord) {
            AuditRecord otherColumn = (AuditRecord) other;
            if (j() || otherColumn.j()) {
                if (j() && otherColumn.j()) {
                    Literal leftExpression = (Literal) getExpression();
                    return StringUtil2.equalsIgnoreCase(leftExpression.getParameterName(), ((Literal) otherColumn.getExpression()).getParameterName());
                }
                return false;
            } else if (m() ^ otherColumn.m()) {
                return false;
            } else {
                if (m()) {
                    initialize(block);
                    otherColumn.initialize(block);
                    return compareKeys(otherColumn, block) == 0;
                } else if (!StringUtil2.equalsIgnoreCase(getColumnName(), otherColumn.getColumnName()) || !StringUtil2.equalsIgnoreCase(getTable().getAlias(), otherColumn.getTable().getAlias())) {
                    return false;
                }
            }
        } else if (!StringUtil2.equalsIgnoreCase(getName(), other.getName())) {
            return false;
        }
        return ColumnMatcher.matches(this, other, block);
    }

    @Override
    public QueryResult y() {
        return null;
    }

    @Override
    public String getName() {
        return getColumnName();
    }

    @Override
    public Expression2 getExpression() {
        return this.expression;
    }

    @Override
    public ColumnSource2[] getColumnSources() {
        return new ColumnSource2[]{this};
    }

    @Override
    public ColumnDescriptor2 getColumnMetadata(int rowNumber, int pos) {
        if (this.metadata == null) {
            // The error names the column qualified by the table alias when the table has one, else
            // by the table name, so column x of a table aliased t reads "t.x".
            String name = this.table == null ? this.name : (this.table.hasAlias() ? this.table.getAlias() : this.table.getName()) + "." + this.name;
            throw new RuntimeException("Object with name " + name + " is not existing ");
        }
        return ColumnDescriptor2.create(rowNumber, this.metadata.getTableName(), this.metadata.getDefaultValue(), this.metadata.getColumnName(), this.metadata.getCollation(), this.metadata);
    }

    @Override
    public void a(int columnIndex, ColumnMetadata2 metadata) {
        // A "*" column takes its name from the bound metadata's column name and its alias from
        // metadata.getCollation().
        if (StringUtil2.equalsIgnoreCase(getColumnName(), "*")) {
            this.name = metadata.getColumnName();
            this.alias = metadata.getCollation();
        }
        this.columnIndex = columnIndex;
        boolean nested = false;
        String tableName = p();
        String tableAlias;
        // A column counts as nested when it is a NestedQueryTable.Column or its table alias starts
        // with the fixed NESTED_QUERY prefix. Nested columns take name, table name and table alias
        // (from getDefaultValue) from the bound metadata; other columns use their own table's name
        // and alias.
        if ((this instanceof NestedQueryTable.Column) || (!StringUtil2.isEmpty(tableName) && tableName.startsWith("NESTED_QUERY_mq1234567890"))) {
            nested = true;
        }
        if (nested) {
            this.name = metadata.getColumnName();
            tableName = metadata.getTableName();
            tableAlias = metadata.getDefaultValue();
        } else {
            tableName = getTable().getName();
            tableAlias = p();
        }
        // The stored metadata is rebuilt with this column's final name and alias, and
        // getColumnMetadata later reads it.
        this.metadata = ColumnDescriptor2.create(metadata.getDataType(), tableName, tableAlias, getName(), s(), metadata);
    }

    @Override
    public boolean isPseudoColumn() {
        return this.pseudoColumn;
    }

    @Override
    public void a(boolean isPseudo) {
        this.pseudoColumn = isPseudo;
    }

    @Override
    public boolean x() {
        return false;
    }

    @Override
    public int J() {
        return this.ordinalPosition;
    }
}
