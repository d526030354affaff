package ZenteVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class QueryTranslator {

  private Hashtable<String, ColumnList2> tables;
  private QuerySettings settings;
  private boolean passThrough;
  private boolean flatNames;
  private String projectId;
  private String datasetId;

  private ArrayList<String> tableNames;
  private Hashtable<String, String> queryMetadata;
  private Hashtable<String, String> complexTypeMap;
  private CatalogProvider schemaProvider;
  private boolean partitionFilterRequired;

  private int nestingDepth = 0;

  public ArrayList<String> getTableNames() {
    return tableNames;
  }

  public Hashtable<String, String> getQueryMetadata() {
    return queryMetadata;
  }

  public Hashtable<String, String> getComplexTypeMap() {
    return complexTypeMap;
  }

  public void setPassThrough(boolean passThrough) {
    this.passThrough = passThrough;
  }

  public void setTables(Hashtable<String, ColumnList2> tables) {
    this.tables = tables;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public void setDatasetId(String datasetId) {
    this.datasetId = datasetId;
  }

  public void setSettings(QuerySettings settings) {
    this.settings = settings;
  }

  public void setFlatNames(boolean flatNames) {
    this.flatNames = flatNames;
  }

  public void setPartitionFilterRequired(boolean partitionFilterRequired) {
    this.partitionFilterRequired = partitionFilterRequired;
  }

  public void setNestingDepth(int depth) {
    this.nestingDepth = depth;
  }

  private boolean isSelectableColumn(ColumnMetadata2 column, boolean isTopLevel) throws SqlException {
    String name = column.getName();
    if (name.equals("_PARTITIONTIME") || name.equals("_PARTITIONDATE")) {
      return false;
    }
    if (partitionFilterRequired && StringUtil.toBoolean(column.getProperty("other:partitionFilterReq"), false)) {
      return false;
    }
    if (!isTopLevel && StringUtil.toBoolean(column.getProperty("other:aggregate"), false)) {
      return false;
    }
    String tableType = StringUtil.valueOrDefault(column.getProperty("other:tableType"), "TABLE").toUpperCase();
    if (!TableListing.isSupportedTableType(tableType)) {
      return false;
    }

    return true;
  }


  public void setSchemaProvider(CatalogProvider catalogProvider) {
    this.schemaProvider = catalogProvider;
  }

  public boolean canPushDown(SqlQuery query, boolean isTopLevel) throws SqlException {
    if (nestingDepth > 0) {
      return false;
    }
    Command2 syn = query.getCommand();
    if (syn instanceof SelectFilter) {
      SelectFilter select = (SelectFilter) syn;
      if (select.getHaving() != null) {
        return false;
      }
      if (select.hasJoin()) {
        return false;
      }
      if (select.isDistinct()) {
        return false;
      }
      if (select.getGroupBy().size() > 0) {
        return false;
      }
      if (select.getWhere() != null) {
        return false;
      }
      if (select.getOrderBy().size() > 0) {
        return false;
      }
      if (select.getTables().size() > 1) {
        return false;
      }

      ConnectionHandle2 table = select.getTable();
      if (table == null) {
        return false;
      }
      if (table.getFunction() != null) {
        return false;
      }

      if (table.getSubquery() != null) {
        // nested select
        return false;
      }

      if (table.getNested() != null) {
        return false;
      }

      if (table.getModifier() != null) {
        return false;
      }

      if (select.getOffset() != null) {
        return false;
      }

      if (isTopLevel) {
        if (select.getLimit() != null) {
          if (select.getLimit().getValue().asInt(-1) == -1) {
            return false;
          }
        }
      } else {
        if (select.getLimit() != null) {
          return false;
        }
      }


      ColumnList2 selected = tables.get(StringUtil.normalizeName(syn.getTableName()));
      if (selected != null) {
        ExpressionList selectList = select.getColumns();
        boolean selectAll = (selectList.size() == selected.getCount());
        boolean selectAllByStar = (selectList.size() == 1 && (selectList.get(0) instanceof ConstantExpr));
        if (!selectAll && !selectAllByStar) {
          return false;
        }

        if (!selectAllByStar) {
          for (int i = 0; i < selectList.size(); i++) {
            BaseExpression test = (BaseExpression) selectList.get(i);
            if (!(test instanceof ColumnExpression)) {
              return false;
            }
            if (test instanceof ConstantExpr) {
              return false;
            }
            if (test.hasAlias()) {
              return false;
            }
            ColumnMetadata2 meta = selected.getColumnByName(test.getName());
            if (!isSelectableColumn(meta, isTopLevel)) {
              return false;
            }
          }
        } else {
          for (int i = 0; i < selected.getCount(); i++) {
            ColumnMetadata2 meta = selected.getColumn(i);
            if (!isSelectableColumn(meta, isTopLevel)) {
              return false;
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  public String translateQuery(ConnectionSettings2 propSet, SqlQuery query, Hashtable<String, String> meta, int cliMode, boolean isForm, boolean rowCountObject) throws SqlException {
    String trans = null;
    boolean useLegacy = propSet.getBoolean("UseLegacySQL", true);
    SqlQuery copy = (SqlQuery) query.clone();
    Command2 syn = copy.getCommand();
    boolean cli = SqlModeUtil.isSchemaOnly(cliMode);
    if (cli && syn instanceof RootNode) {
      syn = ensureWhereClause((RootNode) syn);
    }
    if (!passThrough) {
      try {
        if (useLegacy) {
          SqliteBuilder dialect = new SqliteBuilder(QueryBuilder.forDialect("Sqlite"));
          dialect.getOptions().setInlineLiterals(true);
          dialect.setClearBuffers(cli);
          if (!(syn instanceof SelectFilter)) {
            throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
                "Invalid statement type, only SELECT statements are supported."));
          }
          SelectFilter select = expandSelect(meta, (SelectFilter) syn);
          dialect.write(select);
          trans = dialect.getSql();
        } else {
          syn = AggregateFilterSimplifier.simplify((RootNode) syn);
          SchemaBuilder r = new SchemaBuilder(schemaProvider, this.projectId, this.datasetId, isForm);
          boolean isCaseMode = propSet.getBoolean("SupportCaseSensitiveTables", false) && !passThrough;
          if (isCaseMode) {
            r.setUseMetadata(true);
          }
          r.addNode((RootNode) syn, null, null);
          tableNames = r.getCdataNames();
          if (tableNames.size() == 0) {
            tableNames = null;
          }
          StandardSqlBuilder w = new StandardSqlBuilder(QueryBuilder.forParser(new BigQueryTypeParser()));
          if (isCaseMode) {
            w.setResolveNames(true);
          }
          if (schemaProvider != null) {
            w.setCatalogProvider(schemaProvider);
          }
          w.setDefaultCatalog(this.projectId);
          w.setDefaultSchema(this.datasetId);
          w.setTableInfos(tables);
          w.setInlineMode(cli);
          w.setPartitionFilterEnabled(partitionFilterRequired);
          w.setSampleRatePercent(nestingDepth);
          if (isForm) {
            w.setRowCountEnabled(false);
          }
          w.setResolver(r);
          w.write(syn);
          trans = w.getSql();
          queryMetadata = w.getDefaultValues();
          if (queryMetadata.size() == 0) {
            queryMetadata = null;
          }
          this.complexTypeMap = w.getHiddenColumns();
          if (this.complexTypeMap.size() == 0) {
            this.complexTypeMap = null;
          }
        }
      } catch (Exception e) {
        throw ExceptionFactory.wrap(e);
      }
    } else {
      trans = copy.getSql();

      ConnectionHandle2 selectTable = null;
      if (query.getInsert() != null && query.getInsert().getSelect() != null) {
        selectTable = query.getInsert().getSelect().getTable();
      } else if (query.getUpdate() != null && query.getUpdate().getSelect() != null) {
        selectTable = query.getUpdate().getSelect().getTable();
      } else if (query.getDelete() != null && query.getDelete().getSelect() != null) {
        selectTable = query.getDelete().getSelect().getTable();
      }
      if (selectTable != null) {
        if (ConditionBuilder.isTempTable(selectTable.getName())) {
          throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
              "Bulk DML operations are not allowed, please disable QueryPassthrough"));
        }
      }
      if (!rowCountObject) {
        boolean explicitNull = propSet.getBoolean("AllowAggregateParameters", false);
        trans = new PassthroughQueryBinder(trans, settings, explicitNull).build();
      }
    }
    return trans;
  }

  public String translateDml(ConnectionSettings2 propSet, ConnectionContext session, SqlQuery query) throws SqlException {
    SqlQuery copy = (SqlQuery) query.clone();
    ResultCursor rowSource = null;
    if (query.getStatementType() == StatementType.INSERT && query.getInsert().getSelect() != null) {
      TableStore templateStore = propSet.getMemoryStore();
      ConnectionHandle2 handle = query.getInsert().getSelect().getTable();
      if (ConditionBuilder.isTempTable(handle.getName())) {
        try {
          rowSource = templateStore.read(handle);
        } catch (Exception e) {
          // continue without a row source
        }
      } else if (ViewUtil.isView(handle.getName())) {
        try {
          ConnectionHandle2 h = ConnectionHandle2.named("ViewLoadTable").build();
          BulkDmlExecutor.loadTable(propSet, session, query, settings, templateStore, h);
          rowSource = templateStore.read(h);
          templateStore.remove(h);
        } catch (Exception e) {
          throw ExceptionFactory.wrap(e);
        }
      }
    }
    String trans = null;
    if (!passThrough) {
      try {
        BigQueryWriter w = new BigQueryWriter(QueryBuilder.forDialect("MySQL"));
        boolean isCaseMode = propSet.getBoolean("SupportCaseSensitiveTables", false) && !passThrough;
        if (isCaseMode) {
          SchemaBuilder r = new SchemaBuilder(schemaProvider, this.projectId, this.datasetId, false);
          if (isCaseMode) {
            r.setUseMetadata(true);
          }
          r.addNode(copy.getCommand(), null, null);
          w.setCatalogProvider(schemaProvider);
          w.setResolver(r);
          if (isCaseMode) {
            w.setResolveNames(true);
          }
        }
        w.setRowSource(rowSource);
        w.setTableInfos(tables);
        w.setDefaultCatalog(this.projectId);
        w.setDefaultSchema(this.datasetId);
        w.setPartitionFilterEnabled(partitionFilterRequired);
        w.write(copy.getCommand());
        trans = w.getSql();
        w.throwPendingException();
      } catch (Exception e) {
        throw ExceptionFactory.wrap(e);
      }
    } else {
      trans = copy.getSql();
    }
    return trans;
  }

  private SelectFilter expandSelect(Hashtable<String, String> meta, SelectFilter select) throws Exception {
    ConnectionHandle2 table;
    if (select.hasJoin()) {
      table = rewriteJoin(meta, select.getTable());
    } else if (select.getTable().getFunction() != null) {
      FunctionCall func = toFunctionSpec(rewriteFunction(toFunctionCall(select.getTable().getFunction()), select.hasJoin()));
      table = ConnectionHandle2.named(func.getName()).withFunction(func).build();
    } else if (select.getTable().getSubquery() != null) {
      SelectFilter subSelect = expandSelect(meta, (SelectFilter) select.getTable().getSubquery());
      table = ConnectionHandle2.named(select.getTable().getName()).withSubquery(subSelect).withAlias(select.getTable().getAlias()).build();
    } else {
      table = select.getTable();
    }
    ExpressionList<BaseExpression> columns = expandSelectList(select, select.hasJoin());
    if (columns.size() == 0) {
      columns.add(new ConstantExpr());
    }
    Expression having = (Expression) rewriteExpression(select, select.getHaving(), select.hasJoin());
    ExpressionList<OrderByItem> orderBy = rewriteOrderBy(select);
    ExpressionList<Expression2> groupBy = rewriteGroupBy(select);
    Expression where = (Expression) rewriteExpression(select, select.getWhere(), select.hasJoin());
    SelectFilter expanded = new SelectFilter(select.getDialect());
    expanded.setColumns(columns);
    expanded.setWhere(where);
    expanded.setHaving(having);
    expanded.setOrderBy(orderBy);
    expanded.setGroupBy(groupBy);
    expanded.setFrom(table);
    expanded.setLimit(select.getLimit());
    expanded.setOffset(select.getOffset());
    expanded.setDistinct(select.isDistinct());
    return expanded;
  }

  private SelectFilter unwrapSelect(RootNode set) throws SqlException {
    RootNode syn = set;
    while (syn instanceof SchemaRefNode) {
      syn = ((SchemaRefNode)syn).getLeft();
    }
    if (syn instanceof SelectFilter) {
      return (SelectFilter)syn;
    }
    throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
      "Invalid statement type, only SELECT or UNION statements are supported."));
  }

  public void fillQueryMeta(SqlQuery query, InsertedRow meta, ArrayList<String> tableNames) throws SqlException {
    SelectFilter select = unwrapSelect((RootNode) query.getCommand());
    boolean hasAggregate = query.getCommand().hasJoin();
    HashMap<String, String> adjustedNames = new HashMap<String, String>();
    if (tableNames != null) {
      for (int i = 0; i < tableNames.size(); i++) {
        String origName = tableNames.get(i);
        adjustedNames.put(origName, "_cdata_" + i);
      }
    }
    ArrayList<QueryColumnEntry> reserved = new ArrayList<QueryColumnEntry>();
    collectColumns(select, reserved);
    HashMap<String, String> fieldMap = new HashMap<String, String>();
    for (QueryColumnEntry entry : reserved) {
      String column = entry.columnName;
      String fieldQueryMeta = column;
      if (fieldQueryMeta.equals("_cdata_PartitionDate")) {
        column = "_PARTITIONDATE";
      } else if (fieldQueryMeta.equals("_cdata_PartitionTime")) {
        column = "_PARTITIONTIME";
      } else if (!flatNames && fieldQueryMeta.startsWith("_") && !entry.fromSchema && adjustedNames.containsKey(fieldQueryMeta)) {
        fieldQueryMeta = adjustedNames.get(fieldQueryMeta);
      }
      int index = 1;
      boolean isConflict = false;
      if (fieldMap.containsKey(fieldQueryMeta.toLowerCase())) {
        while (fieldMap.containsKey(fieldQueryMeta.toLowerCase() + "_" + index)) {
          index++;
        }
        isConflict = true;
        fieldQueryMeta += "_" + index;
      }
      fieldMap.put(fieldQueryMeta.toLowerCase(), fieldQueryMeta);
      meta.addValue("FieldQueryMeta", fieldQueryMeta);
      meta.addValue("TableQueryMeta", entry.tableAlias);

      if (hasAggregate && !entry.derived) {
        meta.addValue("ColumnQueryMeta", column);
        meta.addValue("KeyIndexQueryMeta", (entry.tableAlias + "." + column).toLowerCase());
      } else if (isConflict) {
        meta.addValue("ColumnQueryMeta", column + "_" + index);
        meta.addValue("KeyIndexQueryMeta", fieldQueryMeta);
      } else {
        meta.addValue("ColumnQueryMeta", column);
        meta.addValue("KeyIndexQueryMeta", column.toLowerCase());
      }
    }
  }

  public void fillSimpleMeta(String simpleQuery, SqlQuery synth, InsertedRow meta) throws SqlException {
    SqlQuery query = SqlQuery.parse(simpleQuery);
    if (query.getCommand() == null) {
      query = (SqlQuery) synth.clone();
    }
    Command2 syn = query.getCommand();
    if (!(syn instanceof SelectFilter) && !(syn instanceof SchemaRefNode)) {
      return;
    }
    SelectFilter select = unwrapSelect((RootNode) syn);
    ExpressionList<BaseExpression> exprs = expandSelectList(select, select.hasJoin());
    for (BaseExpression test : exprs) {
      if (test instanceof ConstantExpr) {
        return;
      }
    }
    ConnectionHandle2 ref = query.getCommand().getTable();
    for (BaseExpression expr : exprs) {
      String fieldName = expr.hasAlias() ? expr.getAlias() : expr.getName();
      meta.addValue("FieldQueryMeta", fieldName);
      meta.addValue("TableQueryMeta", (ref == null) ? "" : ref.getAlias());
      meta.addValue("ColumnQueryMeta", fieldName);
      meta.addValue("KeyIndexQueryMeta", fieldName.toLowerCase());
    }

  }

  private void collectColumns(Command2 syn, ArrayList<QueryColumnEntry> fields) throws SqlException {
    if (!(syn instanceof SelectFilter) && !(syn instanceof SchemaRefNode)) {
      return;
    }
    SelectFilter select = unwrapSelect((RootNode) syn);

    ConnectionHandle2 ref = select.getTable();

    ArrayList<ConnectionHandle2> refs = new ArrayList<ConnectionHandle2>();
    for (ConnectionHandle2 ref0 : select.getTables()) {
      flattenTables(ref0, refs);
    }

    SchemaBuilder help = new SchemaBuilder(schemaProvider, projectId, datasetId, false);


    for (BaseExpression item : select.getColumns()) {
      if (!(item instanceof ColumnExpression)) {
        fields.add(new QueryColumnEntry((ref == null) ? "" : ref.getAlias(), item.getAlias(), true, false));
        continue;
      }
      if (item instanceof ConstantExpr) {
        if (ref == null) {
          throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
            "Asterisk invalid query with no table"));
        }
        addTableColumns(ref, fields);
        continue;
      }
      ColumnExpression item0 = (ColumnExpression)item;
      if (ref == null) {
        throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
          "Column [" + item0.getName() + "] invalid in query with no table"));
      }

      String tableName = null;
      if (item0.getTable() != null) {
        tableName = item0.getTable().getAlias();
      }

      ConnectionHandle2 itemRef = null;
      SymbolScope meta = help.getNodeInfo(syn);
      if (meta != null) {
        itemRef = meta.lookup(syn, item, false).table;
      } else {
        itemRef = findTable(tableName, refs);
      }

      fields.add(new QueryColumnEntry(itemRef.getAlias(), item.getAlias(), item.hasAlias(), false));
    }
  }

  public static void flattenTables(ConnectionHandle2 ref, ArrayList<ConnectionHandle2> refs) {
    if (ref.isNested()) {
      flattenTables(ref.getNested(), refs);
    } else {
      refs.add(ref);
    }
    if (ref.hasJoin()) {
      flattenTables(ref.getJoin().getTable(), refs);
    }
  }

  public static boolean isSimpleIdentifier(String name) {
    if (name.length() == 0) return false;
    if (name.startsWith("_")) return false;
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      if ((ch == '_') || ((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) || ((i > 0) && (ch >= '0') && (ch <= '9'))) {
        continue;
      }
      return false;
    }
    return true;
  }

  public static boolean isPlainName(String name) {
    if (StringUtil.defaultIfEmpty(name, "").startsWith("_")) {
      return false;
    }
    for (int i = 0; name != null && i < name.length(); i++) {
      if (name.charAt(i) == '.') {
        return false;
      }
    }
    return true;
  }

  public static ConnectionHandle2 findTable(String testName, ArrayList<ConnectionHandle2> refs) throws SqlException {
    if (StringUtil.isNullOrEmpty(testName)) {
      return refs.get(0);
    }
    ConnectionHandle2 cand = null;
    for (ConnectionHandle2 ref : refs) {
      if (StringUtil.equalsIgnoreCase(testName, ref.getAlias())) {
        return ref;
      }
      if (cand == null) {
        if (StringUtil.equalsIgnoreCase(testName, ref.getName())) {
          cand = ref;
        }
      }
    }
    if (cand == null) {
      throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
        "Could not resolve table reference: " + testName));
    }
    return cand;
  }

  private void addTableColumns(ConnectionHandle2 ref, ArrayList<QueryColumnEntry> meta) throws SqlException {
    if (ref.isSubquery()) {
      ArrayList<QueryColumnEntry> submeta = new ArrayList<QueryColumnEntry>();
      collectColumns(ref.getSubquery(), submeta);
      for (QueryColumnEntry entry : submeta) {
        meta.add(new QueryColumnEntry(ref.getAlias(), entry.columnName, false, entry.fromSchema));
      }
      return;
    }
    ColumnMetadata2[] cols = null;
    try {
      cols = schemaProvider.getColumns(ref.getCatalog(), ref.getSchema(), ref.getName());
    } catch (Exception cnf) {
      throw ExceptionFactory.wrap(cnf, new ErrorInfo2("Could not find columns in table [" + ref.getFullName() + "]: " + StringUtil.errorMessage(cnf)));
    }
    for (ColumnMetadata2 col : cols) {
      if (col.getName().equals("_PARTITIONDATE") || col.getName().equals("_PARTITIONTIME")) {
        continue;
      }
      meta.add(new QueryColumnEntry(ref.getAlias(), col.getName(), false, true));
    }
  }

  public ConnectionHandle2 getTableReference(SqlQuery query) throws SqlException {
    ConnectionHandle2 table = null;
    if (query.getCommand() != null && !StringUtil.isNullOrEmpty(query.getCommand().getTableName())) {
      table = query.getCommand().getTable();
    } else {
      String quotedQuery = query.getSql();
      String fromClause = " FROM ";
      String trimmedQuery = quotedQuery.substring(quotedQuery.indexOf(fromClause) + fromClause.length());
      if (trimmedQuery.indexOf(" ") > 0) {
        trimmedQuery = trimmedQuery.substring(0, trimmedQuery.indexOf(" "));
      }
      if (trimmedQuery.startsWith("[") && trimmedQuery.endsWith("]")) {
        trimmedQuery = trimmedQuery.substring(1, trimmedQuery.length() - 1);
      }
      table = ConnectionHandle2.named(trimmedQuery).build();
    }
    return table;
  }

  private void expandStar(ConnectionHandle2 ref, boolean rewrite, boolean checkAlias, ExpressionList<BaseExpression> exprs) {
    if (tables.containsKey(ref.getName().toLowerCase())) {
      ColumnList2 columns = tables.get(ref.getName().toLowerCase());
      for (ColumnMetadata2 column : columns.toArray()) {
        if (rewrite) {
          exprs.add(qualifyColumnName(new ColumnExpression(ref, column.getName()), rewrite, true));
        } else {
          exprs.add(qualifyColumnName(new ColumnExpression(column.getName()), rewrite, true));
        }
      }
    }
    if (ref.getSubquery() != null) {
      ExpressionList<BaseExpression> exprs2 = ref.getSubquery().getColumns();
      for (BaseExpression expr2 : exprs2) {
        if (expr2 instanceof ConstantExpr) {
          exprs.add(expr2);
        } else if (expr2 instanceof ColumnExpression) {
          exprs.add(qualifyColumnName((ColumnExpression)expr2, rewrite, true));
        } else if (expr2 instanceof FunctionCall) {
          exprs.add(rewriteFunction((FunctionCall)expr2, rewrite));
        } else {
          exprs.add(expr2);
        }
      }
    }
    if (!checkAlias) {
      if (ref.isNested()) {
        expandStar(ref.getNested(), rewrite, false, exprs);
      }
      if (ref.hasJoin()) {
        expandStar(ref.getJoin().getTable(), rewrite, false, exprs);
      }
    }
  }

  private ExpressionList<BaseExpression> expandSelectList(SelectFilter select, boolean rewrite) {
    ExpressionList<BaseExpression> exprs = new ExpressionList<BaseExpression>();
    for (BaseExpression expr : select.getColumns()) {
      if (expr instanceof ConstantExpr) {
        ConnectionHandle2 ref = expr.getTable();
        if (ref != null) ref = select.findTableReference(ref.getAlias());
        if (ref != null) {
          expandStar(ref, rewrite, true, exprs);
        } else {
          for (ConnectionHandle2 ref0 : select.getTables()) {
            expandStar(ref0, rewrite, false, exprs);
          }
        }
        if (exprs.size() == 0) {
          exprs.add(expr);
        }
      } else if (expr instanceof ColumnExpression) {
        exprs.add(qualifyColumnName((ColumnExpression)expr, rewrite, true));
      } else if (expr instanceof FunctionCall) {
        exprs.add(rewriteFunction((FunctionCall)expr, rewrite));
      } else {
        exprs.add(expr);
      }
    }
    return exprs;
  }

  private FunctionCall toFunctionSpec(FunctionCall item) {
    return new FunctionCall(item.getName(), item.getArguments());
  }

  private FunctionCall toFunctionCall(FunctionCall item) {
    return new FunctionCall(item.getName(), item.getArguments());
  }

  private FunctionCall rewriteFunction(FunctionCall func, boolean rewrite) {
    ExpressionList<Expression2> args = new ExpressionList<Expression2>();
    for (Expression2 arg : func.getArguments()) {
      if (arg instanceof ColumnExpression) {
        args.add(qualifyColumnName((ColumnExpression) arg, rewrite, true));
        continue;
      }
      if (arg instanceof FunctionCall) {
        args.add(rewriteFunction((FunctionCall) arg, rewrite));
        continue;
      }
      if ((func.getName().toLowerCase().equals("cast")) && (arg instanceof Literal)) {
        if (((Literal)arg).getText().equals("-1")) {
          continue;
        }
      }
      args.add(arg);
    }
    FunctionCall func2 = (FunctionCall) func.clone();
    func2.getArguments().clear();
    func2.getArguments().addAll(args);
    return func2;
  }

  private ColumnExpression qualifyColumn(ColumnExpression col, boolean rewrite) {
    return qualifyColumnName(col, rewrite, false);
  }

  private ColumnExpression qualifyColumnName(ColumnExpression col, boolean rewrite, boolean anyTable) {
    String tableName = null;
    if (!flatNames) {
      tableName = ((col.getTable() != null) && col.getTable().hasAlias()) ? col.getTable().getAlias() : col.getTableName();
    }
    tableName = (tableName == null) ? col.getName() : (tableName + "." + col.getName());
    if (anyTable) {
      return col.hasAlias() ? new ColumnExpression(tableName, col.getAlias()) : new ColumnExpression(tableName);
    }
    return new ColumnExpression(tableName);
  }

  private Expression2 rewriteExpression(Command2 select, Expression2 expr, boolean rewrite) throws SqlException {
    if (expr instanceof OrCondition) {
      Expression2 exp1 = rewriteExpression(select, ((OrCondition) expr).getLeft(), rewrite);
      Expression2 exp2 = rewriteExpression(select, ((OrCondition) expr).getRight(), rewrite);
      LogicalOperator lop = ((OrCondition) expr).getOperator();
      OrCondition cond = new OrCondition(exp1, lop, exp2);
      return cond;
    } else if (expr instanceof Comparison) {
      Expression2 left = null;
      String fieldName = null;
      String fieldTable = null;
      left = ((Comparison) expr).getLeft();
      if (left instanceof ColumnExpression) {
        fieldName = ((ColumnExpression) left).getName();
        fieldTable = ((ColumnExpression) left).getTableName();
        if (fieldTable == null) fieldTable = select.getTableName();
        left = qualifyColumn((ColumnExpression) left, rewrite);
      } else if (left instanceof FunctionCall) {
        left = rewriteFunction((FunctionCall) left, rewrite);
      }
      Expression2 right = ((Comparison) expr).getRight();
      if (right instanceof Literal) {
        Literal val = (Literal) right;
        // literals compared with TIMESTAMP columns become UTC datetime values
        if (!val.isParameter() && (!StringUtil.isNullOrEmpty(fieldName))) {
          String fieldTable2 = fieldTable;
          if (select.findTableReference(fieldTable) != null) fieldTable2 = select.findTableReference(fieldTable).getName().toLowerCase();
          ColumnList2 tab = tables.get(fieldTable2);
          if (tab != null) {
            if ((tab.findColumn(fieldName, null) != null) && (tab.getColumnTypeByName(fieldName) == Types.TIMESTAMP)) {
              DateTimeValue dt = DateTimeValue.parse(val.getValue().asString((String) null), false, true);
              LiteralValue sa = new LiteralValue(ValueKind.DATETIME, formatTimestamp(dt, false));
              right = new Literal(sa);
            }
          }
        }
      } else if (right instanceof ColumnExpression) {
        right = qualifyColumn((ColumnExpression) right, rewrite);
      } else if (right instanceof FunctionCall) {
        right = rewriteFunction((FunctionCall) right, rewrite);
      }
      FilterOperator op = ((Comparison) expr).getOperator();
      String opText = ((Comparison) expr).getOperatorText();
      Comparison cond = new Comparison(left, op, right);
      return cond;
    } else if (expr instanceof ParenExpr) {
      Expression2 exp = rewriteExpression(select, ((ParenExpr) expr).getInner(), rewrite);
      ParenExpr cond = new ParenExpr(exp);
      return cond;
    }
    return expr;
  }

  private ConnectionHandle2 rewriteJoin(Hashtable<String, String> meta, ConnectionHandle2 ref) throws Exception {
    String useUnion = meta.get("gbqoImplicitJoinAsUnion");
    boolean asUnion = (useUnion != null) && StringUtil.toBoolean(useUnion, false);
    TableRef join = ref.getJoin();
    Expression on = rewriteCondition(join.getCondition());
    ConnectionHandle2 ref0 = join.getTable();
    if (ref0.getJoin() != null) {
      ref0 = rewriteJoin(meta, ref0);
    } else if (ref0.getSubquery() != null) {
      SelectFilter select0 = expandSelect(meta, (SelectFilter) ref0.getSubquery());
      ref0 = ConnectionHandle2.named(ref0.getName()).withSubquery(select0).withAlias(ref0.getAlias()).build();
    }
    ConnectionHandle2 ref2 = null;
    if (ref.getNested() != null) {
      ref2 = rewriteJoin(meta, ref.getNested());
    }
    SelectFilter select = (SelectFilter) ref.getSubquery();
    if (ref.getSubquery() != null) {
      select = expandSelect(meta, (SelectFilter) ref.getSubquery());
    }
    JoinType jop = join.getJoinType();
    if ((jop == JoinType.COMMA) && (!asUnion)) {
      jop = JoinType.CROSS;
    }
    TableRef join2 = new TableRef(jop, ref0, on, join.getUsing());

    ConnectionHandle2 ref1 = ConnectionHandle2.qualified(ref.getCatalog(), ref.getSchema(), ref.getName()).withAlias(ref.getAlias()).withJoin(join2).withNested(ref2).withSubquery(select).withFunction(ref.getFunction()).build();
    return ref1;
  }

  private Expression rewriteCondition(Expression cond) {
    if (cond == null) return cond;

    if (cond instanceof Comparison) {
      Expression2 left = ((Comparison) cond).getLeft();
      if (left instanceof ColumnExpression) {
        left = qualifyColumn((ColumnExpression) left, true);
      }
      Expression2 right = ((Comparison) cond).getRight();
      if (right instanceof ColumnExpression) {
        right = qualifyColumn((ColumnExpression) right, true);
      }
      FilterOperator op = ((Comparison) cond).getOperator();
      String opText = ((Comparison) cond).getOperatorText();
      cond = new Comparison(left, op, right);
    } else if (cond instanceof OrCondition) {
      Expression exp1 = rewriteCondition((Expression) ((OrCondition) cond).getLeft());
      Expression exp2 = rewriteCondition((Expression) ((OrCondition) cond).getRight());
      LogicalOperator lop = ((OrCondition) cond).getOperator();
      cond = new OrCondition(exp1, lop, exp2);
    }

    return cond;
  }

  private static String formatTimestamp(DateTimeValue dt, boolean toString) {
    if (toString) {
      return "'" + dt.format("yyyy-MM-dd HH:mm:ss", true) + " UTC'";
    } else {
      return dt.format("yyyy-MM-dd HH:mm:ss", true) + " UTC";
    }
  }

  private ExpressionList<OrderByItem> rewriteOrderBy(RootNode expr) throws SqlException {
    if (expr == null) return null;
    ExpressionList<OrderByItem> orderBy = expr.getOrderBy();
    ExpressionList<OrderByItem> orderBy2 = new ExpressionList<OrderByItem>();
    for (OrderByItem orderByItem : orderBy) {
      if (orderByItem.getExpression() instanceof ColumnExpression) {
        orderBy2.add(new OrderByItem(qualifyColumnName((ColumnExpression) orderByItem.getExpression(), expr.hasJoin(), true), orderByItem.getDirection(), orderByItem.getNullOrdering(), orderByItem.getCollation()));
      } else if (orderByItem.getExpression() instanceof FunctionCall) {
        orderBy2.add(new OrderByItem(rewriteFunction((FunctionCall) orderByItem.getExpression(), expr.hasJoin()), orderByItem.getDirection(), orderByItem.getNullOrdering(), orderByItem.getCollation()));
      } else {
        throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
          "Invalid Order By Clause '" + orderByItem.toString() + "'"));
      }
    }
    return orderBy2;
  }

  private ExpressionList<Expression2> rewriteGroupBy(RootNode expr) throws SqlException {
    if (expr == null) return null;
    ExpressionList<Expression2> groupBy = expr.getGroupBy();
    ExpressionList<Expression2> groupBy2 = new ExpressionList<Expression2>();
    for (Expression2 groupByItem : groupBy) {
      if (groupByItem instanceof ColumnExpression) {
        groupBy2.add(qualifyColumnName((ColumnExpression) groupByItem, expr.hasJoin(), true));
      } else if (groupByItem instanceof FunctionCall) {
        groupBy2.add(rewriteFunction((FunctionCall) groupByItem, expr.hasJoin()));
      } else {
        throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
          "Invalid Group By Clause '" + groupBy.toString() + "'"));
      }
    }
    return groupBy2;
  }

  // queries with a table get WHERE 0 = 1 so that no rows are returned
  private Command2 ensureWhereClause(RootNode syn) {
    if (syn == null) return null;
    if (syn.getTable() == null) {
      syn.setWhere((Expression) null);
      return syn;
    }
    Expression wh = new Comparison(new Literal(new LiteralValue(ValueKind.NUMBER, "0")),
        FilterOperator.EQUAL, new Literal(new LiteralValue(ValueKind.NUMBER, "1")));
    syn.setWhere(wh);
    return syn;
  }


  public String getOriginalSchemaName(Command2 cmd) {
    return getMetadataValue(cmd, "other:originalSchemaName");
  }

  public String getOriginalName(Command2 cmd) {
    return getMetadataValue(cmd, "other:originalName");
  }

  public String getMetadataValue(Command2 cmd, String field) {
    try {
      String result = null;
      ConnectionHandle2 table = cmd.getTable();
      String[] names = ConnectorCommand.splitTableName(table.getCatalog(), table.getSchema(), table.getName(), false);
      if (!table.isNested() && !table.isSubquery()) {
        TableEntry[] infos = schemaProvider.getTables(names[0], names[1], table.getName());
        if (infos.length > 0) {
          result = infos[0].getProperty(field);
        }
      }
      return result;
    } catch (Exception ex) {
      return null;
    }
  }

}
