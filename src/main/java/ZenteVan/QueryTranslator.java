/*
 * Turns a parsed SQL command into the statement text that is sent on, builds per-column query
 * metadata rows, and decides whether a plain SELECT can be pushed down unchanged. The setters
 * configure the shared state first: the table column map, the settings, the project and dataset
 * ids, and the flags. translateQuery takes one of three paths. The legacy path runs expandSelect
 * and its rewrite helpers, then a SQLite-dialect builder. The standard path runs a SchemaBuilder
 * resolver, then StandardSqlBuilder. Passthrough mode returns the query's own text with parameters
 * bound. Only the standard path fills tableNames, queryMetadata and complexTypeMap, which callers
 * read afterwards through the getters.
 */
package ZenteVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class QueryTranslator {

  /**
   * Column lists keyed by a lower-cased table name. canPushDown looks them up through
   * StringUtil.normalizeName, while expandStar and rewriteExpression use toLowerCase, so keys must
   * be stored in that form.
   */
  private Hashtable<String, ColumnList2> tables;
  private QuerySettings settings;
  /**
   * When true, translateQuery and translateDml return the query's own SQL text instead of
   * rebuilding it.
   */
  private boolean passThrough;
  /**
   * When true, qualifyColumnName drops every table qualifier and fillQueryMeta skips the _cdata_
   * renaming of underscore-prefixed fields.
   */
  private boolean flatNames;
  private String projectId;
  private String datasetId;

  /**
   * Set only by the standard-SQL branch of translateQuery, and null when the resolver reported no
   * names. Other branches leave the previous value in place.
   */
  private ArrayList<String> tableNames;
  /**
   * Default values reported by the standard writer, or null when it reported none; set only by the
   * standard branch.
   */
  private Hashtable<String, String> queryMetadata;
  /**
   * Hidden columns reported by the standard writer, or null when empty; set only by the standard
   * branch.
   */
  private Hashtable<String, String> complexTypeMap;
  private CatalogProvider schemaProvider;
  private boolean partitionFilterRequired;

  /**
   * Any value above zero makes canPushDown refuse. translateQuery also passes this value to the
   * standard writer as its sample rate percent.
   */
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

  /**
   * Decides column by column whether a push-down may return a column as-is. Pseudo partition
   * columns are always refused. Columns flagged as needing a partition filter are refused while
   * partitionFilterRequired is set. Aggregate-flagged columns are refused below the top level.
   * Columns whose table type is unsupported are refused.
   */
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
    // A column without a tableType property counts as "TABLE"; the value is upper-cased before the
    // support check.
    String tableType = StringUtil.valueOrDefault(column.getProperty("other:tableType"), "TABLE").toUpperCase();
    if (!TableListing.isSupportedTableType(tableType)) {
      return false;
    }

    return true;
  }


  public void setSchemaProvider(CatalogProvider catalogProvider) {
    this.schemaProvider = catalogProvider;
  }

  /**
   * Returns true only for a SELECT on one plain table, with no HAVING, join, DISTINCT, GROUP BY,
   * WHERE, ORDER BY or OFFSET. The table must have no function, subquery, nested reference or
   * modifier. The select list must be the star or cover every column, and every returned column
   * must pass isSelectableColumn. Non-SELECT commands and any nonzero nestingDepth give false.
   */
  public boolean canPushDown(SqlQuery query, boolean isTopLevel) throws SqlException {
    if (nestingDepth > 0) {
      return false;
    }
    Command2 command = query.getCommand();
    if (command instanceof SelectFilter) {
      SelectFilter select = (SelectFilter) command;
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

      // At the top level a LIMIT is allowed when its value converts to an integer; below the top
      // level any LIMIT blocks push-down.
      if (isTopLevel) {
        if (select.getLimit() != null) {
          // asInt receives -1 as its fallback, so a limit that reads as -1 is treated as unusable
          // and pushes nothing down.
          if (select.getLimit().getValue().asInt(-1) == -1) {
            return false;
          }
        }
      } else {
        if (select.getLimit() != null) {
          return false;
        }
      }


      // When the table has no entry in the column map, no column checks run and the method falls
      // through to true.
      ColumnList2 selected = tables.get(StringUtil.normalizeName(command.getTableName()));
      if (selected != null) {
        ExpressionList selectList = select.getColumns();
        // This compares counts only. For example, three select items against a three-column table
        // pass here, and the loop below then checks each item by name.
        boolean selectAll = (selectList.size() == selected.getCount());
        // A select list holding one ConstantExpr is treated as SELECT *, so every column of the
        // table is checked instead of the list items.
        boolean selectAllByStar = (selectList.size() == 1 && (selectList.get(0) instanceof ConstantExpr));
        if (!selectAll && !selectAllByStar) {
          return false;
        }

        if (!selectAllByStar) {
          for (int i = 0; i < selectList.size(); i++) {
            BaseExpression item = (BaseExpression) selectList.get(i);
            if (!(item instanceof ColumnExpression)) {
              return false;
            }
            if (item instanceof ConstantExpr) {
              return false;
            }
            // An aliased column renames its output, so it is no longer a plain copy of the table
            // and blocks push-down.
            if (item.hasAlias()) {
              return false;
            }
            ColumnMetadata2 column = selected.getColumnByName(item.getName());
            if (!isSelectableColumn(column, isTopLevel)) {
              return false;
            }
          }
        } else {
          for (int i = 0; i < selected.getCount(); i++) {
            ColumnMetadata2 column = selected.getColumn(i);
            if (!isSelectableColumn(column, isTopLevel)) {
              return false;
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Works on query.clone(), so the WHERE replacement and the simplification act on the copy's
   * command. The passthrough checks below still read the original query. Every exception from
   * either builder path is rethrown through ExceptionFactory.wrap.
   */
  public String translateQuery(ConnectionSettings2 propSet, SqlQuery query, Hashtable<String, String> options, int cliMode, boolean isForm, boolean rowCountObject) throws SqlException {
    String sql = null;
    // Without the UseLegacySQL property the legacy SQLite-dialect path is taken, because the
    // default is true.
    boolean useLegacy = propSet.getBoolean("UseLegacySQL", true);
    SqlQuery copy = (SqlQuery) query.clone();
    Command2 command = copy.getCommand();
    // In schema-only mode, ensureWhereClause gives a query with a table WHERE 0 = 1, so it returns
    // columns without rows. A query without a table loses its WHERE clause.
    boolean schemaOnly = SqlModeUtil.isSchemaOnly(cliMode);
    if (schemaOnly && command instanceof RootNode) {
      command = ensureWhereClause((RootNode) command);
    }
    if (!passThrough) {
      try {
        if (useLegacy) {
          // The legacy builder writes literals inline instead of as parameters. It clears its
          // buffers in schema-only mode.
          SqliteBuilder dialect = new SqliteBuilder(QueryBuilder.forDialect("Sqlite"));
          dialect.getOptions().setInlineLiterals(true);
          dialect.setClearBuffers(schemaOnly);
          // The legacy path accepts only a SelectFilter. A UNION or any other statement fails with
          // code 393220.
          if (!(command instanceof SelectFilter)) {
            throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
                "Invalid statement type, only SELECT statements are supported."));
          }
          // expandSelect rebuilds the SELECT with expanded stars, qualified column names,
          // rewritten joins and converted timestamp literals before it is written.
          SelectFilter select = expandSelect(options, (SelectFilter) command);
          dialect.write(select);
          sql = dialect.getSql();
        } else {
          // Standard path: the command is simplified first, then registered with the resolver. The
          // resolver's table names become tableNames, and an empty list is stored as null so
          // callers only need a null test.
          command = AggregateFilterSimplifier.simplify((RootNode) command);
          SchemaBuilder resolver = new SchemaBuilder(schemaProvider, this.projectId, this.datasetId, isForm);
          // Inside this branch passThrough is false, so only the SupportCaseSensitiveTables
          // property, default false, turns on metadata lookups and name resolution.
          boolean isCaseMode = propSet.getBoolean("SupportCaseSensitiveTables", false) && !passThrough;
          if (isCaseMode) {
            resolver.setUseMetadata(true);
          }
          resolver.addNode((RootNode) command, null, null);
          tableNames = resolver.getCdataNames();
          if (tableNames.size() == 0) {
            tableNames = null;
          }
          StandardSqlBuilder writer = new StandardSqlBuilder(QueryBuilder.forParser(new BigQueryTypeParser()));
          if (isCaseMode) {
            writer.setResolveNames(true);
          }
          if (schemaProvider != null) {
            writer.setCatalogProvider(schemaProvider);
          }
          writer.setDefaultCatalog(this.projectId);
          writer.setDefaultSchema(this.datasetId);
          writer.setTableInfos(tables);
          writer.setInlineMode(schemaOnly);
          writer.setPartitionFilterEnabled(partitionFilterRequired);
          writer.setSampleRatePercent(nestingDepth);
          // Form queries turn off the writer's row-count handling.
          if (isForm) {
            writer.setRowCountEnabled(false);
          }
          writer.setResolver(resolver);
          writer.write(command);
          sql = writer.getSql();
          // Empty maps from the writer are stored as null, in the same way as tableNames, so
          // getters return either data or null.
          queryMetadata = writer.getDefaultValues();
          if (queryMetadata.size() == 0) {
            queryMetadata = null;
          }
          this.complexTypeMap = writer.getHiddenColumns();
          if (this.complexTypeMap.size() == 0) {
            this.complexTypeMap = null;
          }
        }
      } catch (Exception e) {
        throw ExceptionFactory.wrap(e);
      }
    } else {
      // Passthrough returns the copy's SQL text. The only rewriting left is parameter binding
      // below.
      sql = copy.getSql();

      ConnectionHandle2 selectTable = null;
      // An INSERT, UPDATE or DELETE whose source SELECT reads a temp table is rejected with code
      // 393220 in passthrough mode. Only the first matching statement kind, in the order INSERT,
      // UPDATE, DELETE, is checked.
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
      // Row-count requests keep the text unbound. Otherwise PassthroughQueryBinder fills in
      // parameters, with the AllowAggregateParameters property defaulting to false.
      if (!rowCountObject) {
        boolean rawStrings = propSet.getBoolean("AllowAggregateParameters", false);
        sql = new PassthroughQueryBinder(sql, settings, rawStrings).build();
      }
    }
    return sql;
  }

  /**
   * Builds DML text with a MySQL-dialect BigQueryWriter unless passThrough is set. For INSERT ...
   * SELECT, the source rows are first loaded into a ResultCursor that the writer receives as its
   * row source.
   */
  public String translateDml(ConnectionSettings2 propSet, ConnectionContext session, SqlQuery query) throws SqlException {
    SqlQuery copy = (SqlQuery) query.clone();
    ResultCursor rowSource = null;
    if (query.getStatementType() == StatementType.INSERT && query.getInsert().getSelect() != null) {
      TableStore templateStore = propSet.getMemoryStore();
      ConnectionHandle2 handle = query.getInsert().getSelect().getTable();
      // A temp-table source is read from the memory store. A failed read is ignored, which leaves
      // rowSource null, and the writer still runs.
      if (ConditionBuilder.isTempTable(handle.getName())) {
        try {
          rowSource = templateStore.read(handle);
        } catch (Exception e) {
          // continue without a row source
        }
      } else if (ViewUtil.isView(handle.getName())) {
        // A view source is loaded into a scratch table named ViewLoadTable, read back, and then
        // removed from the store. Any failure on this path is wrapped and thrown, unlike the
        // temp-table case.
        try {
          ConnectionHandle2 viewTable = ConnectionHandle2.named("ViewLoadTable").build();
          BulkDmlExecutor.loadTable(propSet, session, query, settings, templateStore, viewTable);
          rowSource = templateStore.read(viewTable);
          templateStore.remove(viewTable);
        } catch (Exception e) {
          throw ExceptionFactory.wrap(e);
        }
      }
    }
    String sql = null;
    if (!passThrough) {
      try {
        BigQueryWriter writer = new BigQueryWriter(QueryBuilder.forDialect("MySQL"));
        boolean isCaseMode = propSet.getBoolean("SupportCaseSensitiveTables", false) && !passThrough;
        // With case-sensitive tables, a fresh resolver is built for the copied command and shared
        // with the writer. The inner isCaseMode tests are always true at this point.
        if (isCaseMode) {
          SchemaBuilder resolver = new SchemaBuilder(schemaProvider, this.projectId, this.datasetId, false);
          if (isCaseMode) {
            resolver.setUseMetadata(true);
          }
          resolver.addNode(copy.getCommand(), null, null);
          writer.setCatalogProvider(schemaProvider);
          writer.setResolver(resolver);
          if (isCaseMode) {
            writer.setResolveNames(true);
          }
        }
        writer.setRowSource(rowSource);
        writer.setTableInfos(tables);
        writer.setDefaultCatalog(this.projectId);
        writer.setDefaultSchema(this.datasetId);
        writer.setPartitionFilterEnabled(partitionFilterRequired);
        writer.write(copy.getCommand());
        sql = writer.getSql();
        // The SQL text is taken first. throwPendingException then raises any error the writer
        // deferred while writing, so a failed write throws before the text is returned.
        writer.throwPendingException();
      } catch (Exception e) {
        throw ExceptionFactory.wrap(e);
      }
    } else {
      sql = copy.getSql();
    }
    return sql;
  }

  /**
   * Rebuilds a SELECT into a new SelectFilter and leaves the input untouched. The FROM source
   * comes from one of four cases: a join chain goes through rewriteJoin; a table function gets its
   * arguments rewritten; a subquery is expanded recursively, keeping its name and alias; any other
   * table is reused. LIMIT, OFFSET and DISTINCT are copied over unchanged.
   */
  private SelectFilter expandSelect(Hashtable<String, String> options, SelectFilter select) throws Exception {
    ConnectionHandle2 table;
    if (select.hasJoin()) {
      table = rewriteJoin(options, select.getTable());
    } else if (select.getTable().getFunction() != null) {
      // This branch runs only when select.hasJoin() was false, so the function arguments are
      // rewritten with rewrite set to false.
      FunctionCall func = toFunctionSpec(rewriteFunction(toFunctionCall(select.getTable().getFunction()), select.hasJoin()));
      table = ConnectionHandle2.named(func.getName()).withFunction(func).build();
    } else if (select.getTable().getSubquery() != null) {
      SelectFilter subSelect = expandSelect(options, (SelectFilter) select.getTable().getSubquery());
      table = ConnectionHandle2.named(select.getTable().getName()).withSubquery(subSelect).withAlias(select.getTable().getAlias()).build();
    } else {
      table = select.getTable();
    }
    ExpressionList<BaseExpression> columns = expandSelectList(select, select.hasJoin());
    // An empty select list gets a single ConstantExpr item, so the builder always has something to
    // write.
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

  /**
   * Follows getLeft through a chain of SchemaRefNode nodes down to the leftmost SELECT. For a
   * UNION, column metadata therefore comes from its first SELECT. Anything that is not a SELECT at
   * the bottom fails with code 393220.
   */
  private SelectFilter unwrapSelect(RootNode set) throws SqlException {
    RootNode node = set;
    while (node instanceof SchemaRefNode) {
      node = ((SchemaRefNode)node).getLeft();
    }
    if (node instanceof SelectFilter) {
      return (SelectFilter)node;
    }
    throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
      "Invalid statement type, only SELECT or UNION statements are supported."));
  }

  /**
   * Adds four values to meta for each output column of the leftmost SELECT: field, table, column
   * and key index. Field names must be unique regardless of case. A repeat gets the lowest free
   * "_n" suffix: for Id, id, ID the fields become Id, id_1, ID_2.
   */
  public void fillQueryMeta(SqlQuery query, InsertedRow meta, ArrayList<String> tableNames) throws SqlException {
    SelectFilter select = unwrapSelect((RootNode) query.getCommand());
    boolean hasJoin = query.getCommand().hasJoin();
    HashMap<String, String> adjustedNames = new HashMap<String, String>();
    // The names reported by translateQuery are mapped by position, so ["_a", "_b"] gives
    // _a→_cdata_0 and _b→_cdata_1. Only underscore names that did not come from the schema are
    // renamed.
    if (tableNames != null) {
      for (int i = 0; i < tableNames.size(); i++) {
        String origName = tableNames.get(i);
        adjustedNames.put(origName, "_cdata_" + i);
      }
    }
    ArrayList<QueryColumnEntry> entries = new ArrayList<QueryColumnEntry>();
    collectColumns(select, entries);
    HashMap<String, String> fieldMap = new HashMap<String, String>();
    for (QueryColumnEntry entry : entries) {
      String column = entry.columnName;
      String fieldQueryMeta = column;
      // The _cdata_ partition names map back to the pseudo columns _PARTITIONDATE and
      // _PARTITIONTIME for ColumnQueryMeta, while the field name stays as written.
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

      // Joined, non-derived columns are keyed by alias and column, so alias "o" and column "Id"
      // give "o.id". A renamed duplicate uses its suffixed name as column and key, for example
      // "id_1", without lower-casing the key.
      if (hasJoin && !entry.derived) {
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

  /**
   * Builds metadata from simpleQuery. If that text parses to no command, the metadata comes from a
   * clone of synth instead. Non-SELECT commands add nothing. If the expanded list still holds a
   * ConstantExpr, meaning a star that could not be expanded, the method returns before adding any
   * row.
   */
  public void fillSimpleMeta(String simpleQuery, SqlQuery synth, InsertedRow meta) throws SqlException {
    SqlQuery query = SqlQuery.parse(simpleQuery);
    if (query.getCommand() == null) {
      query = (SqlQuery) synth.clone();
    }
    Command2 command = query.getCommand();
    if (!(command instanceof SelectFilter) && !(command instanceof SchemaRefNode)) {
      return;
    }
    SelectFilter select = unwrapSelect((RootNode) command);
    ExpressionList<BaseExpression> exprs = expandSelectList(select, select.hasJoin());
    for (BaseExpression item : exprs) {
      if (item instanceof ConstantExpr) {
        return;
      }
    }
    ConnectionHandle2 ref = query.getCommand().getTable();
    for (BaseExpression expr : exprs) {
      // The alias wins over the column name. That single name fills both field and column, and its
      // lower-case form becomes the key index.
      String fieldName = expr.hasAlias() ? expr.getAlias() : expr.getName();
      meta.addValue("FieldQueryMeta", fieldName);
      meta.addValue("TableQueryMeta", (ref == null) ? "" : ref.getAlias());
      meta.addValue("ColumnQueryMeta", fieldName);
      meta.addValue("KeyIndexQueryMeta", fieldName.toLowerCase());
    }

  }

  /**
   * Appends one entry per output column of the leftmost SELECT. Non-column items are recorded
   * under the first table's alias and the item alias. A star expands the first table's columns
   * through addTableColumns. A named column takes the alias of the table it resolves to. Columns
   * and stars in a query without a table fail with code 393220.
   */
  private void collectColumns(Command2 command, ArrayList<QueryColumnEntry> fields) throws SqlException {
    if (!(command instanceof SelectFilter) && !(command instanceof SchemaRefNode)) {
      return;
    }
    SelectFilter select = unwrapSelect((RootNode) command);

    ConnectionHandle2 ref = select.getTable();

    // All joined and nested tables are flattened into one list, so findTable can match the
    // column's table qualifier against any of them.
    ArrayList<ConnectionHandle2> refs = new ArrayList<ConnectionHandle2>();
    for (ConnectionHandle2 table : select.getTables()) {
      flattenTables(table, refs);
    }

    SchemaBuilder resolver = new SchemaBuilder(schemaProvider, projectId, datasetId, false);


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
      ColumnExpression column = (ColumnExpression)item;
      if (ref == null) {
        throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
          "Column [" + column.getName() + "] invalid in query with no table"));
      }

      String tableName = null;
      if (column.getTable() != null) {
        tableName = column.getTable().getAlias();
      }

      ConnectionHandle2 itemRef = null;
      // The resolver scope is used when it knows this command. Otherwise the lookup falls back to
      // findTable, where an unqualified column takes the first table.
      SymbolScope scope = resolver.getNodeInfo(command);
      if (scope != null) {
        itemRef = scope.lookup(command, item, false).table;
      } else {
        itemRef = findTable(tableName, refs);
      }

      fields.add(new QueryColumnEntry(itemRef.getAlias(), item.getAlias(), item.hasAlias(), false));
    }
  }

  /**
   * Depth-first walk. A nested reference is replaced by its contents and each join is followed, so
   * A JOIN B JOIN C yields [A, B, C] in order.
   */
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

  /**
   * Accepts names made only of ASCII letters, underscores and digits that start with neither a
   * digit nor an underscore. For example, "col1" is accepted, while "1col", "_col", "a-b" and ""
   * are rejected.
   */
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

  /**
   * Rejects names that start with an underscore or contain a dot anywhere, so "a.b" and "_x" fail
   * and "ab" passes. The loop is guarded against a null name.
   */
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

  /**
   * An empty name returns the first reference, so refs must not be empty. An alias match returns
   * at once. A name match is kept only as the first fallback. For example, "t" matches a later
   * reference aliased t before an earlier table named t. No match fails with code 393220.
   */
  public static ConnectionHandle2 findTable(String name, ArrayList<ConnectionHandle2> refs) throws SqlException {
    if (StringUtil.isNullOrEmpty(name)) {
      return refs.get(0);
    }
    ConnectionHandle2 candidate = null;
    for (ConnectionHandle2 ref : refs) {
      if (StringUtil.equalsIgnoreCase(name, ref.getAlias())) {
        return ref;
      }
      if (candidate == null) {
        if (StringUtil.equalsIgnoreCase(name, ref.getName())) {
          candidate = ref;
        }
      }
    }
    if (candidate == null) {
      throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
        "Could not resolve table reference: " + name));
    }
    return candidate;
  }

  /**
   * For a subquery, the subquery's own output columns are collected and re-labelled with the
   * subquery's alias; those entries are not marked as coming from the schema. For a plain table,
   * the columns come from the catalog and are marked as coming from the schema. Catalog errors are
   * wrapped with the table's full name.
   */
  private void addTableColumns(ConnectionHandle2 ref, ArrayList<QueryColumnEntry> entries) throws SqlException {
    if (ref.isSubquery()) {
      ArrayList<QueryColumnEntry> subqueryEntries = new ArrayList<QueryColumnEntry>();
      collectColumns(ref.getSubquery(), subqueryEntries);
      for (QueryColumnEntry entry : subqueryEntries) {
        entries.add(new QueryColumnEntry(ref.getAlias(), entry.columnName, false, entry.fromSchema));
      }
      return;
    }
    ColumnMetadata2[] cols = null;
    try {
      cols = schemaProvider.getColumns(ref.getCatalog(), ref.getSchema(), ref.getName());
    } catch (Exception ex) {
      throw ExceptionFactory.wrap(ex, new ErrorInfo2("Could not find columns in table [" + ref.getFullName() + "]: " + StringUtil.errorMessage(ex)));
    }
    for (ColumnMetadata2 col : cols) {
      // The pseudo partition columns are not part of a star's output, which matches
      // isSelectableColumn.
      if (col.getName().equals("_PARTITIONDATE") || col.getName().equals("_PARTITIONTIME")) {
        continue;
      }
      entries.add(new QueryColumnEntry(ref.getAlias(), col.getName(), false, true));
    }
  }

  /**
   * Returns the parsed command's table when it names one. Otherwise the name is cut from the SQL
   * text after the first " FROM ", which is case-sensitive and needs a space on both sides. The
   * name ends at the next space, and surrounding brackets are removed. For example, "SELECT * FROM
   * [t1] WHERE x" gives t1.
   */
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

  /**
   * Appends the columns that a star covers for ref. Columns come from the table map by lower-case
   * name, and with rewrite set they keep the table reference. Subquery columns are re-qualified
   * and functions rewritten. When checkAlias is false, nested and joined tables are expanded too,
   * so an unqualified star covers the whole join chain.
   */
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
      ExpressionList<BaseExpression> subqueryColumns = ref.getSubquery().getColumns();
      for (BaseExpression item : subqueryColumns) {
        if (item instanceof ConstantExpr) {
          exprs.add(item);
        } else if (item instanceof ColumnExpression) {
          exprs.add(qualifyColumnName((ColumnExpression)item, rewrite, true));
        } else if (item instanceof FunctionCall) {
          exprs.add(rewriteFunction((FunctionCall)item, rewrite));
        } else {
          exprs.add(item);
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

  /**
   * Expands each star and qualifies each column or function. A star with a table qualifier that
   * findTableReference can resolve expands only that table. Otherwise it expands every table in
   * FROM.
   */
  private ExpressionList<BaseExpression> expandSelectList(SelectFilter select, boolean rewrite) {
    ExpressionList<BaseExpression> exprs = new ExpressionList<BaseExpression>();
    for (BaseExpression expr : select.getColumns()) {
      if (expr instanceof ConstantExpr) {
        ConnectionHandle2 ref = expr.getTable();
        if (ref != null) ref = select.findTableReference(ref.getAlias());
        if (ref != null) {
          expandStar(ref, rewrite, true, exprs);
        } else {
          for (ConnectionHandle2 table : select.getTables()) {
            expandStar(table, rewrite, false, exprs);
          }
        }
        // The check is on the whole list built so far. A star that expands to nothing is kept
        // as-is only when no earlier item was added.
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

  /**
   * Rebuilds the call from its name and argument list only.
   */
  private FunctionCall toFunctionSpec(FunctionCall item) {
    return new FunctionCall(item.getName(), item.getArguments());
  }

  /**
   * Rebuilds the call from its name and argument list only, exactly as toFunctionSpec does.
   */
  private FunctionCall toFunctionCall(FunctionCall item) {
    return new FunctionCall(item.getName(), item.getArguments());
  }

  /**
   * Returns a clone of func with rebuilt arguments, so the input's argument list is not changed.
   * Column arguments are qualified and nested calls are rewritten recursively. In CAST, a literal
   * whose text is "-1" is dropped from the arguments.
   */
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
    FunctionCall rewritten = (FunctionCall) func.clone();
    rewritten.getArguments().clear();
    rewritten.getArguments().addAll(args);
    return rewritten;
  }

  /**
   * Qualifies the column without carrying its alias over.
   */
  private ColumnExpression qualifyColumn(ColumnExpression col, boolean rewrite) {
    return qualifyColumnName(col, rewrite, false);
  }

  /**
   * Builds a new ColumnExpression whose name is "table.column". The table part is the table alias
   * when present, else the table name. With a table aliased o, column id becomes "o.id". With
   * flatNames or no table it stays "id". anyTable keeps the column's own alias.
   */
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

  /**
   * Rebuilds OR, comparison and parenthesised nodes recursively and returns other kinds unchanged.
   * In a comparison both sides are qualified, and a non-parameter literal compared with a
   * TIMESTAMP column is replaced by a DATETIME literal.
   */
  private Expression2 rewriteExpression(Command2 select, Expression2 expr, boolean rewrite) throws SqlException {
    if (expr instanceof OrCondition) {
      Expression2 left = rewriteExpression(select, ((OrCondition) expr).getLeft(), rewrite);
      Expression2 right = rewriteExpression(select, ((OrCondition) expr).getRight(), rewrite);
      LogicalOperator operator = ((OrCondition) expr).getOperator();
      OrCondition cond = new OrCondition(left, operator, right);
      return cond;
    } else if (expr instanceof Comparison) {
      Expression2 left = null;
      String fieldName = null;
      String fieldTable = null;
      left = ((Comparison) expr).getLeft();
      if (left instanceof ColumnExpression) {
        fieldName = ((ColumnExpression) left).getName();
        fieldTable = ((ColumnExpression) left).getTableName();
        // An unqualified column is looked up in the command's own table.
        if (fieldTable == null) fieldTable = select.getTableName();
        left = qualifyColumn((ColumnExpression) left, rewrite);
      } else if (left instanceof FunctionCall) {
        left = rewriteFunction((FunctionCall) left, rewrite);
      }
      Expression2 right = ((Comparison) expr).getRight();
      if (right instanceof Literal) {
        Literal literal = (Literal) right;
        // literals compared with TIMESTAMP columns become UTC datetime values
        if (!literal.isParameter() && (!StringUtil.isNullOrEmpty(fieldName))) {
          String tableKey = fieldTable;
          // When the qualifier is a table alias, the lookup key becomes that table's real name in
          // lower case, which is the form the column map uses.
          if (select.findTableReference(fieldTable) != null) tableKey = select.findTableReference(fieldTable).getName().toLowerCase();
          ColumnList2 tableColumns = tables.get(tableKey);
          if (tableColumns != null) {
            if ((tableColumns.findColumn(fieldName, null) != null) && (tableColumns.getColumnTypeByName(fieldName) == Types.TIMESTAMP)) {
              DateTimeValue dt = DateTimeValue.parse(literal.getValue().asString((String) null), false, true);
              // The literal is parsed and rewritten in "yyyy-MM-dd HH:mm:ss" form with a " UTC"
              // suffix and no quotes.
              LiteralValue utcValue = new LiteralValue(ValueKind.DATETIME, formatTimestamp(dt, false));
              right = new Literal(utcValue);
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
      Expression2 inner = rewriteExpression(select, ((ParenExpr) expr).getInner(), rewrite);
      ParenExpr cond = new ParenExpr(inner);
      return cond;
    }
    return expr;
  }

  /**
   * Rebuilds a join chain recursively. The ON condition is qualified, and a joined table with its
   * own join is rewritten. Subqueries, whether joined or on ref itself, are expanded, and a nested
   * reference is rewritten. Catalog, schema, name, alias, USING list and function are kept.
   */
  private ConnectionHandle2 rewriteJoin(Hashtable<String, String> options, ConnectionHandle2 ref) throws Exception {
    String useUnion = options.get("gbqoImplicitJoinAsUnion");
    boolean asUnion = (useUnion != null) && StringUtil.toBoolean(useUnion, false);
    TableRef join = ref.getJoin();
    Expression on = rewriteCondition(join.getCondition());
    ConnectionHandle2 joined = join.getTable();
    if (joined.getJoin() != null) {
      joined = rewriteJoin(options, joined);
    } else if (joined.getSubquery() != null) {
      SelectFilter subSelect = expandSelect(options, (SelectFilter) joined.getSubquery());
      joined = ConnectionHandle2.named(joined.getName()).withSubquery(subSelect).withAlias(joined.getAlias()).build();
    }
    ConnectionHandle2 nested = null;
    if (ref.getNested() != null) {
      nested = rewriteJoin(options, ref.getNested());
    }
    SelectFilter select = (SelectFilter) ref.getSubquery();
    if (ref.getSubquery() != null) {
      select = expandSelect(options, (SelectFilter) ref.getSubquery());
    }
    JoinType joinType = join.getJoinType();
    // A comma join becomes an explicit CROSS join unless the gbqoImplicitJoinAsUnion option is
    // "true". A missing option counts as false.
    if ((joinType == JoinType.COMMA) && (!asUnion)) {
      joinType = JoinType.CROSS;
    }
    TableRef rewrittenJoin = new TableRef(joinType, joined, on, join.getUsing());

    ConnectionHandle2 rewritten = ConnectionHandle2.qualified(ref.getCatalog(), ref.getSchema(), ref.getName()).withAlias(ref.getAlias()).withJoin(rewrittenJoin).withNested(nested).withSubquery(select).withFunction(ref.getFunction()).build();
    return rewritten;
  }

  /**
   * Qualifies the column sides of comparisons inside ON conditions and recurses through OR nodes.
   * Unlike rewriteExpression, it does not enter parentheses or convert timestamp literals. Null
   * returns null.
   */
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
      Expression left = rewriteCondition((Expression) ((OrCondition) cond).getLeft());
      Expression right = rewriteCondition((Expression) ((OrCondition) cond).getRight());
      LogicalOperator operator = ((OrCondition) cond).getOperator();
      cond = new OrCondition(left, operator, right);
    }

    return cond;
  }

  /**
   * Formats dt as "yyyy-MM-dd HH:mm:ss" followed by " UTC". When toString is true, the whole value
   * is also wrapped in single quotes.
   */
  private static String formatTimestamp(DateTimeValue dt, boolean toString) {
    if (toString) {
      return "'" + dt.format("yyyy-MM-dd HH:mm:ss", true) + " UTC'";
    } else {
      return dt.format("yyyy-MM-dd HH:mm:ss", true) + " UTC";
    }
  }

  /**
   * Only column and function items are allowed. Any other ORDER BY expression fails with code
   * 393220. Direction, null ordering and collation are copied over to each rewritten item.
   */
  private ExpressionList<OrderByItem> rewriteOrderBy(RootNode query) throws SqlException {
    if (query == null) return null;
    ExpressionList<OrderByItem> orderBy = query.getOrderBy();
    ExpressionList<OrderByItem> rewritten = new ExpressionList<OrderByItem>();
    for (OrderByItem orderByItem : orderBy) {
      if (orderByItem.getExpression() instanceof ColumnExpression) {
        rewritten.add(new OrderByItem(qualifyColumnName((ColumnExpression) orderByItem.getExpression(), query.hasJoin(), true), orderByItem.getDirection(), orderByItem.getNullOrdering(), orderByItem.getCollation()));
      } else if (orderByItem.getExpression() instanceof FunctionCall) {
        rewritten.add(new OrderByItem(rewriteFunction((FunctionCall) orderByItem.getExpression(), query.hasJoin()), orderByItem.getDirection(), orderByItem.getNullOrdering(), orderByItem.getCollation()));
      } else {
        throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
          "Invalid Order By Clause '" + orderByItem.toString() + "'"));
      }
    }
    return rewritten;
  }

  /**
   * Only column and function items are allowed. The error for any other item quotes the whole
   * GROUP BY list.
   */
  private ExpressionList<Expression2> rewriteGroupBy(RootNode query) throws SqlException {
    if (query == null) return null;
    ExpressionList<Expression2> groupBy = query.getGroupBy();
    ExpressionList<Expression2> rewritten = new ExpressionList<Expression2>();
    for (Expression2 groupByItem : groupBy) {
      if (groupByItem instanceof ColumnExpression) {
        rewritten.add(qualifyColumnName((ColumnExpression) groupByItem, query.hasJoin(), true));
      } else if (groupByItem instanceof FunctionCall) {
        rewritten.add(rewriteFunction((FunctionCall) groupByItem, query.hasJoin()));
      } else {
        throw ExceptionFactory.fromError(new ErrorInfo2(ErrorCategory.SQL, 393220,
          "Invalid Group By Clause '" + groupBy.toString() + "'"));
      }
    }
    return rewritten;
  }

  // queries with a table get WHERE 0 = 1 so that no rows are returned
  private Command2 ensureWhereClause(RootNode query) {
    if (query == null) return null;
    // Without a table there are no rows to block, so the WHERE clause is removed instead of set to
    // 0 = 1.
    if (query.getTable() == null) {
      query.setWhere((Expression) null);
      return query;
    }
    Expression noRows = new Comparison(new Literal(new LiteralValue(ValueKind.NUMBER, "0")),
        FilterOperator.EQUAL, new Literal(new LiteralValue(ValueKind.NUMBER, "1")));
    query.setWhere(noRows);
    return query;
  }


  /**
   * Reads the originalSchemaName property of the command's table from the catalog, or null.
   */
  public String getOriginalSchemaName(Command2 cmd) {
    return getMetadataValue(cmd, "other:originalSchemaName");
  }

  /**
   * Reads the originalName property of the command's table from the catalog, or null.
   */
  public String getOriginalName(Command2 cmd) {
    return getMetadataValue(cmd, "other:originalName");
  }

  /**
   * The first two parts of the split table name go to the catalog as catalog and schema. Only
   * plain tables are looked up; nested and subquery references give null. The property comes from
   * the first matching entry. Any exception, including a command without a table, also yields
   * null.
   */
  public String getMetadataValue(Command2 cmd, String field) {
    try {
      String result = null;
      ConnectionHandle2 table = cmd.getTable();
      String[] names = ConnectorCommand.splitTableName(table.getCatalog(), table.getSchema(), table.getName(), false);
      if (!table.isNested() && !table.isSubquery()) {
        TableEntry[] entries = schemaProvider.getTables(names[0], names[1], table.getName());
        if (entries.length > 0) {
          result = entries[0].getProperty(field);
        }
      }
      return result;
    } catch (Exception ex) {
      return null;
    }
  }

}
