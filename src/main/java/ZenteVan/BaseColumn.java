package ZenteVan;

import java.math.BigDecimal;
import java.util.List;

public abstract class BaseColumn implements AuditRecord {
    public static String constMarker = "@Const@";
    private ColumnMetadata2 metadata;
    private int columnIndex = -1;
    private int sourceIndex = -1;
    private int position = -1;
    private ColumnSource2 parent;
    private QueryResult value;
    private Expression2 expression;
    private String name;
    private String tableName;
    private String label;
    private ConnectionHandle2 table;
    private boolean initialized = false;
    private boolean pseudoColumn = false;
    private Expression2 source;
    private int ordinalPosition = -1;
    private NodeTree context;

    @Override
    public AuditRecord r() throws Exception {
        return a(this.ordinalPosition, this.context);
    }

    @Override
    public AuditRecord a(int i, NodeTree nodeTree) throws Exception {
        BaseColumn newInstance = newInstance();
        newInstance.value = this.value;
        newInstance.position = this.position;
        newInstance.sourceIndex = this.sourceIndex;
        newInstance.columnIndex = this.columnIndex;
        newInstance.source = this.source;
        newInstance.ordinalPosition = i;
        newInstance.context = nodeTree;
        return newInstance;
    }

    protected abstract BaseColumn newInstance() throws Exception;

    protected BaseColumn(Expression2 expr, Expression2 name, String id, ConnectionHandle2 tableName, String tableId, String tableLabel, ColumnSource2 parent) {
        this.expression = name;
        this.source = expr;
        this.name = id;
        this.table = tableName;
        this.tableName = tableId;
        this.label = tableLabel == null ? tableName == null ? null : tableName.d() : tableLabel;
        this.parent = parent;
    }

    protected void setOrdinalPosition(int p) {
        this.ordinalPosition = p;
    }

    @Override
    public NodeTree K() {
        return this.context;
    }

    protected ColumnDescriptor2 newBinding(String meta, int typeCode, int length, Block block) throws Exception {
        return new ColumnDescriptor2(-1, "", "", "", "", meta, s(), typeCode, 0, length, 0, 0, false, false, false, true, true, false, false, null, null, null);
    }

    @Override
    public boolean d(Object other) {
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
        return ExpressionUtil.a(this.expression);
    }

    @Override
    public Expression2 g() {
        return this.source;
    }

    @Override
    public void a(ColumnSource2 p) {
        this.parent = p;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    public void b(ConnectionHandle2 name) {
        this.table = name;
        if (name != null && name.d() != null && name.d().length() > 0) {
            this.label = name.d();
        }
    }

    @Override
    public String e() {
        return this.name;
    }

    @Override
    public ConnectionHandle2 d() {
        return this.table;
    }

    @Override
    public String s() {
        return this.tableName;
    }

    @Override
    public String p() {
        return this.label;
    }

    @Override
    public boolean n() {
        return A() != null && A().n();
    }

    @Override
    public boolean B() {
        return A() != null && A().B();
    }

    @Override
    public boolean C() {
        return A() != null && A().C();
    }

    @Override
    public boolean m() {
        return this.expression != null;
    }

    @Override
    public boolean D() {
        return A() != null && A().D();
    }

    @Override
    public boolean E() {
        return A() != null && A().E();
    }

    @Override
    public boolean F() {
        return A() != null && A().F();
    }

    @Override
    public boolean G() {
        return A() != null && A().G();
    }

    @Override
    public void a(ColumnEditor editor) {
    }

    @Override
    public boolean o() {
        return A() != null && A().o();
    }

    @Override
    public ColumnSource2 A() {
        return this.parent;
    }

    @Override
    public Object i() {
        return this.value.i();
    }

    @Override
    public void a(Object data) {
    }

    @Override
    public void e(Object data) {
        if (this.value != null) {
            this.value.e(data);
        }
    }

    @Override
    public void a(Block block) throws Exception {
        if (this.initialized) {
            return;
        }
        if (m()) {
            boolean valueFlag = block.j();
            if (j()) {
                Parameter parameter = block.a(((Literal) this.expression).e());
                ColumnType innerValue = new ColumnType(parameter.f(), parameter.h(), parameter.b(), valueFlag);
                this.value = innerValue;
                String encoding = this.value.toString();
                this.metadata = newBinding(parameter.a(), parameter.b(), encoding.length(), block);
            } else {
                LiteralValue objectType = this.expression.b();
                String defaultValue = objectType.a("<null>");
                this.value = createValue(objectType, defaultValue, block);
                String encoding2 = s();
                if (encoding2 == null || encoding2.length() == 0) {
                    encoding2 = defaultValue;
                }
                this.metadata = newBinding(encoding2, objectType.a(), defaultValue.length(), block);
            }
        }
        this.pseudoColumn = this.pseudoColumn || (this.metadata != null && StringUtil2.equalsIgnoreCase(this.metadata.a("IsPseudoColumn"), "true"));
        this.initialized = true;
    }

    public static QueryResult createValue(LiteralValue objectType, String encoding, Block block) throws Exception {
        ValueKind valType = objectType.c();
        int typeCode = objectType.a();
        if (valType == ValueKind.BOOLEAN) {
            Boolean x = objectType.f() == null ? null : Boolean.valueOf(objectType.a(false));
            return new ColumnType(x, encoding, typeCode, false);
        } else if (valType == ValueKind.DATETIME) {
            Object x2 = objectType.f();
            if ((x2 instanceof DateTimeValue) || (x2 instanceof TemporalValue)) {
                return new ColumnType(x2, encoding, typeCode, block.j());
            }
            DateTimeValue result;
            if (x2 == null) {
                result = null;
            } else {
                boolean failOnException = typeCode == 92 || typeCode == 91;
                if (failOnException) {
                    result = (DateTimeValue) block.a(true).a((Object) objectType.a((String) null), typeCode, 0);
                } else {
                    result = objectType.a((DateTimeValue) null);
                }
            }
            return new ColumnType(result, encoding, typeCode, block.j());
        } else if (valType == ValueKind.NUMBER) {
            Object x3 = objectType.f();
            if (x3 instanceof String) {
                x3 = objectType.a((Object) new BigDecimal("0.0"));
            }
            return new ColumnType(x3, encoding, typeCode, false);
        } else if (valType == ValueKind.NULL) {
            return ColumnType.e;
        } else {
            if (valType == ValueKind.STRING) {
                return new ColumnType(objectType.a((String) null), encoding, typeCode, false);
            }
            return new ColumnType(objectType.f(), encoding, typeCode, false);
        }
    }

    @Override
    public QueryResult e(ExecutionContext context) throws Exception {
        if (w() && this.columnIndex < 0) {
            return ColumnType.e;
        }
        if (!m()) {
            if (this.columnIndex < 0) {
                return ColumnType.e;
            }
            this.value = context.d(this.columnIndex);
        }
        return this.value;
    }

    @Override
    public QueryResult d(ExecutionContext sourceContext) {
        if (this.sourceIndex >= 0 && sourceContext != null && sourceContext.size() > this.sourceIndex) {
            return sourceContext.d(this.sourceIndex);
        }
        return null;
    }

    @Override
    public int b(QueryResult other, Block block) {
        return this.value == null ? other == null ? 0 : -2147483647 : other == null ? Integer.MAX_VALUE : this.value.b(other, block);
    }

    @Override
    public void c(int index) {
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
    public int t() {
        return this.sourceIndex;
    }

    @Override
    public void b(int pos) {
        if (A() != null) {
            A().b(pos);
        } else {
            this.position = pos;
        }
    }

    @Override
    public int u() {
        return this.position;
    }

    @Override
    public boolean h() {
        return this.value == null || this.value.h();
    }

    @Override
    public int I() {
        return this.value == null ? ValueHolder.jc.r.a() : this.value.I();
    }

    @Override
    public int k() {
        return this.value == null ? -99 : this.value.k();
    }

    @Override
    public void a(RowEvent e, RowEvent source) {
    }

    @Override
    public List<RowEvent> l() {
        return null;
    }

    @Override
    public boolean a(ColumnSource2 other, Block block) throws Exception {
        if (other instanceof AuditRecord) {
            AuditRecord otherColumn = (AuditRecord) other;
            if (j() || otherColumn.j()) {
                if (j() && otherColumn.j()) {
                    Literal leftExpression = (Literal) f();
                    return StringUtil2.equalsIgnoreCase(leftExpression.e(), ((Literal) otherColumn.f()).e());
                }
                return false;
            } else if (m() ^ otherColumn.m()) {
                return false;
            } else {
                if (m()) {
                    a(block);
                    otherColumn.a(block);
                    return b(otherColumn, block) == 0;
                } else if (!StringUtil2.equalsIgnoreCase(e(), otherColumn.e()) || !StringUtil2.equalsIgnoreCase(d().d(), otherColumn.d().d())) {
                    return false;
                }
            }
        } else if (!StringUtil2.equalsIgnoreCase(z(), other.z())) {
            return false;
        }
        return ColumnMatcher.a(this, other, block);
    }

    @Override
    public QueryResult y() {
        return null;
    }

    @Override
    public String z() {
        return e();
    }

    @Override
    public Expression2 f() {
        return this.expression;
    }

    @Override
    public ColumnSource2[] v() {
        return new ColumnSource2[]{this};
    }

    @Override
    public ColumnDescriptor2 b(int rowNumber, int pos) {
        if (this.metadata == null) {
            String name = this.table == null ? this.name : (this.table.w() ? this.table.d() : this.table.c()) + "." + this.name;
            throw new RuntimeException("Object with name " + name + " is not existing ");
        }
        return ColumnDescriptor2.a(rowNumber, this.metadata.getTableName(), this.metadata.getDefaultValue(), this.metadata.getColumnName(), this.metadata.getCollation(), this.metadata);
    }

    @Override
    public void a(int columnIndex, ColumnMetadata2 metadata) {
        if (StringUtil2.equalsIgnoreCase(e(), "*")) {
            this.name = metadata.getCollation();
            this.tableName = metadata.getCollation();
        }
        this.columnIndex = columnIndex;
        boolean specialTableName = false;
        String oldTableName = p();
        String oldName;
        if ((this instanceof NestedQueryTable.Column) || (!StringUtil2.isEmpty(oldTableName) && oldTableName.startsWith("NESTED_QUERY_mq1234567890"))) {
            specialTableName = true;
        }
        if (specialTableName) {
            this.name = metadata.getColumnName();
            oldTableName = metadata.getTableName();
            oldName = metadata.getDefaultValue();
        } else {
            oldTableName = d().c();
            oldName = p();
        }
        this.metadata = ColumnDescriptor2.a(metadata.getDataType(), oldTableName, oldName, z(), s(), metadata);
    }

    @Override
    public boolean w() {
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
