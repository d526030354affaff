package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A table as a statement names it: catalog (project), schema (dataset) and name, with its alias, and
 * what stands in a FROM clause in its place (a subquery, a table-valued function, a parenthesized
 * nested table) and the join that follows it. Immutable: build a changed copy with {@link #toBuilder()}.
 */
public class ConnectionHandle2 implements Cloneable {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String alias;
  private final boolean quoted;
  private final TableRef join;
  private final ConnectionHandle2 nested;
  private final RootNode subquery;
  private final FunctionCall function;
  private final ExpressionList<Expression2> arguments;
  private final String modifier;
  private final String tableSample;
  private final String version;
  private final boolean inline;
  private final Map<String, String> properties;

  private ConnectionHandle2(Builder b) {
    this.catalog = emptyToNull(b.catalog);
    this.schema = emptyToNull(b.schema);
    this.name = b.name == null ? "" : b.name;
    this.alias = emptyToNull(b.alias);
    this.quoted = b.quoted;
    this.join = b.join;
    this.nested = b.nested;
    this.subquery = b.subquery;
    this.function = b.function;
    this.arguments = b.arguments;
    this.modifier = b.modifier;
    this.tableSample = b.tableSample;
    this.version = b.version;
    this.inline = b.inline;
    this.properties = b.properties;
  }

  private static String emptyToNull(String s) {
    return s == null || s.isEmpty() ? null : s;
  }

  // ---- creating ----

  public static Builder builder(String catalog, String schema, String name) {
    return new Builder(catalog, schema, name);
  }

  public static Builder newBuilder(String catalog, String schema, String name) {
    return builder(catalog, schema, name);
  }

  public static Builder create(String catalog, String schema, String name) {
    return builder(catalog, schema, name);
  }

  public static Builder qualified(String catalog, String schema, String name) {
    return builder(catalog, schema, name);
  }

  public static Builder of(String catalog, String schema, String name) {
    return builder(catalog, schema, name);
  }

  /** A derived table: the subquery in place of a table. */
  public static Builder builder(RootNode subquery) {
    return new Builder(null, null, "").subquery(subquery);
  }

  /** A table of the given (unqualified) name. */
  public static Builder named(String name) {
    return builder(null, null, name);
  }

  public static Builder of(String name) {
    return named(name);
  }

  /** catalog, schema and name, each null where not given. */
  public String[] getParts() {
    return new String[]{catalog, schema, name.isEmpty() ? null : name};
  }

  public static ConnectionHandle2 forName(String name) {
    return named(name).build();
  }

  /** A table from its name as written: name, schema.name or catalog.schema.name, parts quoted or not. */
  public static Builder parse(String text) {
    List<String> parts = new ArrayList<String>();
    boolean quoted = splitName(text == null ? "" : text.trim(), parts);
    Builder b;
    int n = parts.size();
    if (n == 0) {
      b = builder(null, null, "");
    } else if (n == 1) {
      b = builder(null, null, parts.get(0));
    } else if (n == 2) {
      b = builder(null, parts.get(0), parts.get(1));
    } else {
      b = builder(parts.get(n - 3), parts.get(n - 2), parts.get(n - 1));
    }
    b.quoted = quoted;
    return b;
  }

  public static Builder builderFor(String text) {
    return parse(text);
  }

  /** Splits a dotted name into its parts, unquoting [x], "x" and `x`; true when the last part was quoted. */
  static boolean splitName(String text, List<String> parts) {
    StringBuilder cur = new StringBuilder();
    boolean lastQuoted = false;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '[' || c == '"' || c == '`') {
        char close = c == '[' ? ']' : c;
        int end = text.indexOf(close, i + 1);
        if (end < 0) end = text.length();
        String inner = text.substring(i + 1, end);
        if (c == '`' && inner.indexOf('.') >= 0) {
          // `project.dataset.table` names several parts at once
          String[] sub = inner.split("\\.", -1);
          for (int k = 0; k < sub.length - 1; k++) {
            parts.add(sub[k]);
          }
          inner = sub[sub.length - 1];
        }
        cur.append(inner);
        lastQuoted = true;
        i = end + 1;
      } else if (c == '.') {
        parts.add(cur.toString());
        cur.setLength(0);
        lastQuoted = false;
        i++;
      } else {
        cur.append(c);
        i++;
      }
    }
    if (cur.length() > 0 || !parts.isEmpty()) {
      parts.add(cur.toString());
    }
    return lastQuoted;
  }

  /** A builder that starts from this table's parts. */
  public Builder toBuilder() {
    Builder b = new Builder(catalog, schema, name);
    b.alias = alias;
    b.quoted = quoted;
    b.join = join;
    b.nested = nested;
    b.subquery = subquery;
    b.function = function;
    b.arguments = arguments;
    b.modifier = modifier;
    b.tableSample = tableSample;
    b.version = version;
    b.inline = inline;
    b.properties = properties;
    return b;
  }

  /** The table as the source of a query: SELECT * FROM this table. */
  public QuerySource asSource() {
    SelectStatement select = new SelectStatement(null);
    select.setFrom(this);
    ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
    columns.add(new ConstantExpr());
    select.setColumns(columns);
    return new QuerySource(select);
  }

  // ---- the name ----

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getTable() {
    return name;
  }

  public String getProjectId() {
    return catalog;
  }

  public String getDatasetId() {
    return schema;
  }

  public String getTableId() {
    return name;
  }

  public String getCatalogName() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }

  public String getTableName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public String getTableAlias() {
    return alias;
  }

  public boolean hasAlias() {
    return alias != null;
  }

  /** True when the name was written in quotes. */
  public boolean isQuoted() {
    return quoted;
  }

  /** True when a schema or catalog qualifies the name. */
  public boolean isQualified() {
    return schema != null || catalog != null;
  }

  public boolean hasQualifier() {
    return catalog != null;
  }

  /** The first qualifying part: the catalog (project). */
  public String getQualifier() {
    return catalog;
  }

  /** catalog.schema.name, without quotes. */
  public String getFullName() {
    StringBuilder sb = new StringBuilder();
    if (catalog != null) sb.append(catalog).append('.');
    if (schema != null) sb.append(schema).append('.');
    else if (catalog != null) sb.append('.');
    return sb.append(name).toString();
  }

  public String getDisplayName() {
    return getFullName();
  }

  /** catalog.schema.name as SQL writes it, each part quoted where needed. */
  public String getQualifiedName() {
    StringBuilder sb = new StringBuilder();
    if (catalog != null) sb.append(Serializer.quoteName(catalog)).append('.');
    if (schema != null) sb.append(Serializer.quoteName(schema)).append('.');
    else if (catalog != null) sb.append('.');
    return sb.append(Serializer.quoteName(name)).toString();
  }

  /** catalog.schema.name with every part between the given quote characters. */
  public String quotedName(char open, char close) {
    StringBuilder sb = new StringBuilder();
    if (catalog != null) sb.append(open).append(catalog).append(close).append('.');
    if (schema != null) sb.append(open).append(schema).append(close).append('.');
    return sb.append(open).append(name).append(close).toString();
  }

  // ---- what stands in FROM ----

  public TableRef getJoin() {
    return join;
  }

  public boolean hasJoin() {
    return join != null;
  }

  public boolean isJoin() {
    return join != null;
  }

  public JoinType getJoinType() {
    return join == null ? JoinType.NONE : join.getType();
  }

  public ConnectionHandle2 getJoinedTable() {
    return join == null ? null : join.getTable();
  }

  public Expression getJoinCondition() {
    return join == null ? null : join.getCondition();
  }

  /** The parenthesized table (with its own joins) this entry stands for, or null. */
  public ConnectionHandle2 getNested() {
    return nested;
  }

  public boolean isNested() {
    return nested != null;
  }

  public ConnectionHandle2 getWrapped() {
    return nested;
  }

  public boolean isWrapped() {
    return nested != null;
  }

  public RootNode getSubquery() {
    return subquery;
  }

  public RootNode getSubQuery() {
    return subquery;
  }

  public boolean isSubquery() {
    return subquery != null;
  }

  public FunctionCall getFunction() {
    return function;
  }

  public FunctionCall getTableFunction() {
    return function;
  }

  public boolean isTableFunction() {
    return function != null || arguments != null;
  }

  public boolean isTableValueFunction() {
    return isTableFunction();
  }

  /** The arguments of a table-valued function, or null. */
  public ExpressionList<Expression2> getArguments() {
    return arguments != null ? arguments : function != null ? function.getArguments() : null;
  }

  public ExpressionList<Expression2> getParameters() {
    return getArguments();
  }

  /** True for a VALUES (...) derived table. */
  public boolean isInlineTable() {
    return inline;
  }

  public String getModifier() {
    return modifier;
  }

  public String getTableSample() {
    return tableSample;
  }

  public String getVersion() {
    return version;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  /** All tables of this FROM entry and the ones joined to it, in order. */
  public List<ConnectionHandle2> getJoinedTables() {
    List<ConnectionHandle2> tables = new ArrayList<ConnectionHandle2>();
    for (ConnectionHandle2 t = this; t != null; t = t.join == null ? null : t.join.getTable()) {
      tables.add(t);
    }
    return tables;
  }

  /** This FROM entry as SQL, with its alias and the joins that follow it. */
  public String toSql() {
    StringBuilder sb = new StringBuilder();
    if (nested != null) {
      sb.append('(').append(nested.toSql()).append(')');
    } else if (subquery != null) {
      sb.append('(').append(subquery.toSql()).append(')');
    } else if (function != null) {
      sb.append(function.toSql());
    } else {
      sb.append(getQualifiedName());
      if (arguments != null) sb.append('(').append(arguments.toSql()).append(')');
    }
    if (tableSample != null) sb.append(" TABLESAMPLE ").append(tableSample);
    if (alias != null) sb.append(" AS ").append(Serializer.quoteName(alias));
    if (join != null) sb.append(join.toSql());
    return sb.toString();
  }

  @Override
  public Object clone() {
    Builder b = toBuilder();
    if (subquery != null) b.subquery = (RootNode) subquery.clone();
    if (join != null) b.join = (TableRef) join.clone();
    if (nested != null) b.nested = (ConnectionHandle2) nested.clone();
    if (function != null) b.function = (FunctionCall) function.clone();
    return b.build();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ConnectionHandle2)) return false;
    ConnectionHandle2 t = (ConnectionHandle2) o;
    return StringUtil2.equalsIgnoreCase(catalog, t.catalog) && StringUtil2.equalsIgnoreCase(schema, t.schema)
        && StringUtil2.equalsIgnoreCase(name, t.name) && StringUtil2.equalsIgnoreCase(alias, t.alias)
        && subquery == t.subquery;
  }

  @Override
  public int hashCode() {
    return getFullName().toLowerCase().hashCode();
  }

  @Override
  public String toString() {
    return toSql();
  }

  /** Builds a {@link ConnectionHandle2}. */
  public static class Builder {
    private String catalog;
    private String schema;
    private String name;
    private String alias;
    private boolean quoted;
    private TableRef join;
    private ConnectionHandle2 nested;
    private RootNode subquery;
    private FunctionCall function;
    private ExpressionList<Expression2> arguments;
    private String modifier;
    private String tableSample;
    private String version;
    private boolean inline;
    private Map<String, String> properties;
    // the parts of a join given one by one (withJoinType / withJoinedTable / withJoinCondition)
    private JoinType joinType;
    private ConnectionHandle2 joinedTable;
    private Expression joinCondition;

    Builder(String catalog, String schema, String name) {
      this.catalog = catalog;
      this.schema = schema;
      this.name = name;
    }

    public Builder alias(String alias) {
      this.alias = alias;
      return this;
    }

    public Builder withAlias(String alias) {
      return alias(alias);
    }

    public Builder with(String alias) {
      return alias(alias);
    }

    public Builder quoted(boolean quoted) {
      this.quoted = quoted;
      return this;
    }

    public Builder join(TableRef join) {
      this.join = join;
      return this;
    }

    public Builder withJoin(TableRef join) {
      return join(join);
    }

    public Builder withJoinType(JoinType type) {
      this.joinType = type;
      return this;
    }

    public Builder withJoinedTable(ConnectionHandle2 table) {
      this.joinedTable = table;
      return this;
    }

    public Builder withJoinCondition(Expression condition) {
      this.joinCondition = condition;
      return this;
    }

    public Builder nested(ConnectionHandle2 nested) {
      this.nested = nested;
      return this;
    }

    public Builder withNested(ConnectionHandle2 nested) {
      return nested(nested);
    }

    public Builder subquery(RootNode subquery) {
      this.subquery = subquery;
      return this;
    }

    public Builder withSubquery(RootNode subquery) {
      return subquery(subquery);
    }

    public Builder function(FunctionCall function) {
      this.function = function;
      return this;
    }

    public Builder withFunction(FunctionCall function) {
      return function(function);
    }

    @SuppressWarnings("unchecked")
    public Builder arguments(ExpressionList<? extends Expression2> arguments) {
      this.arguments = arguments == null ? null : new ExpressionList<Expression2>(arguments);
      return this;
    }

    public Builder withArguments(ExpressionList<? extends Expression2> arguments) {
      return arguments(arguments);
    }

    public Builder with(ExpressionList<? extends Expression2> arguments) {
      return arguments(arguments);
    }

    public Builder modifier(String modifier) {
      this.modifier = modifier;
      return this;
    }

    public Builder tableSample(String tableSample) {
      this.tableSample = tableSample;
      return this;
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder inline(boolean inline) {
      this.inline = inline;
      return this;
    }

    public Builder properties(Map<String, String> properties) {
      this.properties = properties == null ? null : new Hashtable<String, String>(properties);
      return this;
    }

    public ConnectionHandle2 build() {
      if (join == null && joinedTable != null) {
        join = new TableRef(joinType, joinedTable, joinCondition);
      }
      return new ConnectionHandle2(this);
    }
  }

  /** True for a table of the catalog (not a subquery, table function, VALUES list or parenthesized join), whose columns the catalog lists. */
  public boolean isExpandable() {
    return !isSubquery() && !isTableFunction() && !isInlineTable() && !isNested();
  }

  /** True when the entry names a table (not a parenthesized join, a subquery, a table function or VALUES). */
  public boolean isTable() {
    return name.length() > 0 && nested == null && subquery == null && !isTableFunction() && !inline;
  }
}
