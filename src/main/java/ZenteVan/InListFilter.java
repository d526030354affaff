package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/// ### Filter for `IN` lists evaluated with a sorted key set
///
/// The values read from the cursor are collected once each into a `KeySortedMap` and can be rendered either as a
/// literal `IN (...)`, `IS NOT DISTINCT FROM (...)` or `IS DISTINCT FROM (...)` list, or as rows of string literals.
///
/// For the `DISTINCT FROM` operators `NULL` is kept as a value of its own and written as the `NULL` keyword.
///
/// ### Retrieval
///
/// When the table of the query is the one named by the `TableWithNativeOrderForSlicingKeys` property, the key rows are
/// returned in the order in which the values were fetched instead of sorted order.
public class InListFilter extends AbstractFilter {
  /// Maximum number of rows read from the cursor.  `-2` means it is taken from the cursor's row count on the first
  /// read.
  private int rowLimit;

  /// Set to read rows without applying `rowLimit`.
  private boolean fullScan;

  /// Cursor kept open while more rows remain to be read.
  private RowCursor cursor;

  /// Set after each fetch and cleared again by `releaseCursor`.
  private boolean pendingReset;

  /// Set when the last fetch started without a kept cursor and read all of its rows.
  private boolean startedFresh;

  /// Values in the order in which they were first fetched.  Only filled when `useNativeOrder` is set.
  private List<QueryResult> collectedKeys = new ArrayList<>();

  /// `true` when the key rows are returned in fetch order instead of sorted order.
  private boolean useNativeOrder;

  /// `true` for the `DISTINCT FROM` operators, where `NULL` counts as a value.
  private boolean isDistinctPredicate;

  /// Slice size of a restricted slicing mode for the predicate's source, or -1.
  private int minRowCount = -1;

  /**
   * copyWith hands this same rewriter to every copy, so copies share its cached index lookup.
   */
  private final LimitRewriter rewriter;

  InListFilter(WrappedExpression wrappedExpression, String prefix, InPredicate predicate, boolean negate,
      QueryPlan request, Block context, LimitRewriter limitRewriter) {
    super(wrappedExpression, prefix, predicate, negate, true, request, context);
    rewriter = limitRewriter;
    //
    // Register this filter in the context under the single column name used by the predicate.
    //
    String columnName = findSingleColumnName(predicate);
    if (columnName != null) {
      // Registered only when every non-ignored column reference has the same name, ignoring case.
      context.register(columnName, wrappedExpression, this);
    }
    rowLimit = request.getLimits().getRowLimit();
    minRowCount = findRowLimit(predicate);
    // Starts true, so rowLimit is not applied until clearFullScan is called.
    fullScan = true;
    FilterOperator operator = predicate.getOperator();
    this.isDistinctPredicate = operator.equals(FilterOperator.DISTINCT_FROM)
      || operator.equals(FilterOperator.NOT_DISTINCT_FROM);
  }

/*
 ****************************************************************************************************************** B ***
 ** Helpers
 ********************************************************************************************************************/

  /// Returns the column name shared (ignoring case) by all column references of the predicate that are not ignored, or
  /// `null` when there is none or they differ.
  private String findSingleColumnName(ColumnSource2 predicate) {
    if (predicate == null) {
      return null;
    }
    List columnRefs = AuditUtil.collectColumns(predicate);
    if (columnRefs.size() == 0) {
      return null;
    }
    String columnName = null;
    for (AuditRecord columnRef : (List<AuditRecord>) columnRefs) {
      if (columnRef.isIgnored()) {
        continue;
      }
      if (columnName == null) {
        // The first non-ignored name is kept and later ones are compared to it. If every reference
        // is ignored, null is returned.
        columnName = columnRef.getColumn().getName();
      } else if (!StringUtil2.equalsIgnoreCase(columnName, columnRef.getColumn().getName())) {
        return null;
      }
    }
    return columnName;
  }

  /// Looks up the slicing mode of the predicate's source and returns its slice count if it is restricted, and -1
  /// otherwise.
  private int findRowLimit(ColumnSource2 predicate) {
    Object contextValue = null;
    if (predicate instanceof InPredicate) {
      contextValue = getContext().getSlicingModes().get(((InPredicate)predicate).getSource());
    }
    int pageLocation = -1;
    // A missing or unrestricted mode gives -1, and updateRowLimit then uses the cursor count
    // alone.
    if (contextValue instanceof SlicingMode && ((SlicingMode)contextValue).isRestricted()) {
      pageLocation = ((SlicingMode)contextValue).getSliceCount();
    }
    return pageLocation;
  }

  /// When `rowLimit` is still `-2`, replaces it with the row count of the cursor (at least `minRowCount`), or with -1
  /// when the cursor reports no rows.
  private boolean updateRowLimit(RowCursor source) throws Exception {
    if (rowLimit == -2) {
      int actualCount = rowCountOf(source);
      if (actualCount <= 0) {
        rowLimit = -1;
      } else {
        // Examples: count 5 with minRowCount 10 gives 10; count 12 gives 12; count 0 gives -1,
        // which means no limit.
        rowLimit = actualCount < minRowCount ? minRowCount : actualCount;
      }
    }
    // Always true, so in hasMoreRows the result depends only on source.next().
    return true;
  }

  /// Returns `true` to indicate that `NULL` is treated as a value of its own.
  protected boolean isDistinct() {
    return isDistinctPredicate;
  }

  protected LimitRewriter getRewriter() {
    return rewriter;
  }

/*
 ****************************************************************************************************************** B ***
 ** AbstractFilter operations
 ********************************************************************************************************************/

  @Override
  public void bind(Block context) throws Exception {
    super.bind(context);
  }

  /// Creates a new `InListFilter` using the passed-in values and the `rewriter` of this instance.
  @Override
  protected BaseColumn copyWith(WrappedExpression wrappedExpression, String prefix, ColumnSource2 predicate,
      boolean negate, QueryPlan request, Block context) {
    return new InListFilter(wrappedExpression, prefix, (InPredicate)predicate, negate, request, context, rewriter);
  }

  @Override
  protected boolean hasSingleColumn(RowCursor source) throws Exception {
    return (source.getColumnCount() == 1);
  }

  @Override
  protected boolean shouldContinueFetch(boolean hasMoreRows) {
    // False right after a fetch until releaseCursor clears pendingReset. Also false when the last
    // fetch started fresh and read every row.
    return hasMoreRows && !pendingReset && !startedFresh;
  }

  /// Lets the `rewriter` copy the main query's limit into the prepared query, and checks whether the prepared query
  /// reads the table named by the `TableWithNativeOrderForSlicingKeys` property.
  @Override
  protected QueryContext2 prepareOperation(RootNode selectSource, PrepareContext prepareContext) throws Exception {
    QueryContext2 context = super.prepareOperation(selectSource, prepareContext);
    // The limit is rewritten on every prepare, even when the native-order property is unset.
    rewriter.rewriteLimit(context);
    String nativeKeyColumn = getContext().getProperties().get("TableWithNativeOrderForSlicingKeys");
    if (StringUtil2.isEmpty(nativeKeyColumn)) {
      return context;  // No table specified.
    }
    ConnectionHandle2 table = context.getQuery().getStatement().getSource().getTable();
    if (table == null) {
      return context;
    }
    // useNativeOrder keeps its earlier value when the property is empty or the query has no table.
    this.useNativeOrder = StringUtil2.equalsIgnoreCase(nativeKeyColumn, table.getFullName());
    return context;
  }

/*
 ****************************************************************************************************************** B ***
 ** Filter implementation
 ********************************************************************************************************************/

  /// Returns `cursor` when it is available, otherwise passes the arguments on to the superclass implementation to
  /// open the cursor.
  @Override
  protected RowCursor openCursor(boolean unsorted, int flags) throws Exception {
    // Reusing the kept cursor lets a later fetch resume where the previous one stopped.
    return cursor != null ? cursor : super.openCursor(unsorted, flags);
  }

  /// Returns `true` when a cursor is kept, otherwise advances `source` and updates `rowLimit` from it.  The row limit
  /// is passed through the context's adjustment in every case.
  protected boolean hasMoreRows(RowCursor source) throws Exception {
    try {
      // With a kept cursor, next is not called. That cursor already sits on the unread row that
      // ended the previous fetch.
      return (cursor != null) || (source.next() && updateRowLimit(source));
    } finally {
      // The adjustment runs even when next or the row count throws.
      rowLimit = getContext().adjustRowLimit(rowLimit);
    }
  }

  /// Returns `true` when the query is allowed to fetch more rows.
  protected boolean withinRowLimit(int rowsRequested) {
    // rowLimit of 0 or less means no limit. rowsRequested counts rows already read, so a limit of
    // 3 admits exactly 3 rows.
    return ((fullScan) || (rowLimit <= 0) || (rowsRequested < rowLimit));
  }

  /// Keeps `source` when more rows remain, otherwise drops the kept cursor, and marks that a fetch took place.
  protected void setCursor(boolean hasMoreRows, RowCursor source) {
    // startedFresh must be computed before cursor is overwritten, because it reads the previous
    // cursor.
    startedFresh = ((cursor == null) && !hasMoreRows);
    cursor = (hasMoreRows ? source : null);
    pendingReset = true;
  }

  /// Reads the first column of `source` into a `KeySortedMap`, adding each value only once.  `NULL` values are only
  /// added for the `DISTINCT FROM` operators.
  @Override
  protected QueryResult fetchRow(RowCursor source) throws Exception {
    if (source == null) {
      return null;
    }
    int valueType = source.getColumns()[0].getType();
    KeySortedMap hash = new KeySortedMap(valueType, getContext());
    boolean hasMore = true;
    int rowIndex = 0;
    // The loop advances with next after each row. When the limit stops it, hasMore is still true
    // and the current row stays unread.
    for (hasMore = hasMoreRows(source); hasMore && withinRowLimit(rowIndex); hasMore = source.next()) {
      ++rowIndex;
      Object rawValue = source.getValue(0);  // Only column `0` is read.
      // NULL is skipped unless one of the DISTINCT FROM operators is used.
      if (rawValue != null || isDistinct()) {
        ScaledValue entry = new ScaledValue(rawValue, valueType, getContext().getSettings());
        // Duplicates are not re-added, so collectedKeys holds each value once, in first-seen
        // order.
        if (hash.addIfAbsent(entry)) {
          //
          // Keep the fetch order of the new values when the key rows are to be returned in that order.
          //
          if (useNativeOrder) {
            collectedKeys.add(entry);
          }
        }
      }
    }
    // When the loop ended on the row limit, hasMore is true and the cursor is kept for the next
    // fetch.
    setCursor(hasMore, source);
    return hash;
  }

  /// Returns `true` while a cursor is kept for further fetches.
  @Override
  public boolean hasCursor() {
    return (cursor != null);
  }

  /// Clears the fetch mark.  When `instructionsChanged` is set the kept cursor is dropped and `true` is returned,
  /// otherwise returns whether a cursor is kept.
  public boolean releaseCursor(boolean instructionsChanged) {
    pendingReset = false;
    if (instructionsChanged) {
      // Dropping the cursor forces the next fetch to open a new one.
      cursor = null;
      return true;
    }
    return hasCursor();
  }

  /// Returns the predicate as SQL text, e.g. `IN ('a', 'b')`, or `null` when there are no values.
  public String getPredicateSql(boolean retrieveAll) throws Exception {
    return buildPredicateSql(retrieveAll);
  }

  /// Returns the fetched values as rows holding one string literal each, or `null` when there are no values.
  public List<List<Expression2>> fetchKeys(boolean retrieveAll) throws Exception {
    try {
      KeySortedMap keys = (KeySortedMap)loadKeys(retrieveAll);
      return (keys == null || (keys.size() == 0) ? null : buildResultRows(keys));
    } finally {
      // Cleared even on failure, so the next call only sees values from later fetches.
      collectedKeys.clear();
    }
  }

  /// Builds one row with a string literal per value, in fetch order when `useNativeOrder` is set and in sorted order
  /// otherwise.  `NULL` values are skipped unless the operator is one of the `DISTINCT FROM` operators.
  protected List<List<Expression2>> buildResultRows(QueryResult keys) throws Exception {
    List rows = new ArrayList();
    // collectedKeys only has values when useNativeOrder was already set during the fetch.
    for (QueryResult key : useNativeOrder ? collectedKeys : ((KeySortedMap)keys).keySet()) {
      if (key.hasNoEntries() && !isDistinct()) {
        continue;
      }
      String keyText = getContext().getFormatter(false).format(key.getValue());
      List row = new ArrayList();
      row.add(new Literal(new LiteralValue(ValueKind.STRING, keyText)));
      rows.add(row);
    }
    return rows;
  }

  /// Builds the operator and a parenthesized list of quoted values.  `NULL` values are written as the `NULL` keyword
  /// for the `DISTINCT FROM` operators and skipped otherwise.
  ///
  /// @param retrieveAll passed on when loading the values.
  protected String buildPredicateSql(boolean retrieveAll) throws Exception {
    KeySortedMap keys = (KeySortedMap)loadKeys(retrieveAll);
    if (keys == null || (keys.size() == 0)) {
      return null;
    }
    FilterOperator operator = ((InPredicate)getPredicate()).getOperator();
    // This default covers every operator other than IN and NOT_DISTINCT_FROM.
    String predicateWord = "IS DISTINCT FROM (";
    if (operator.equals(FilterOperator.IN)) {
      predicateWord = "IN (";
    } else if (operator.equals(FilterOperator.NOT_DISTINCT_FROM)) {
      predicateWord = "IS NOT DISTINCT FROM (";
    }
    StringBuilder queryBuffer = new StringBuilder();
    queryBuffer.append(predicateWord);
    boolean atLeastOneValue = false;
    for (QueryResult key : keys.keySet()) {
      // Empty keys sort first, so a skipped NULL never leaves a leading separator.
      if (atLeastOneValue) {
        queryBuffer.append(", ");
      }
      if (key.hasNoEntries()) {
        if (isDistinct()) {
          queryBuffer.append("NULL");
          atLeastOneValue = true;
        }
        continue;
      }
      String keyText = getContext().getFormatter(false).format(key.getValue());
      if (keyText != null) {
        // Quotes are doubled: O'Brien becomes 'O''Brien'.
        queryBuffer.append("'").append(keyText.replace("'", "''")).append("'");
      }
      atLeastOneValue = true;
    }
    // When every key was skipped, null is returned instead of an empty list like "IN ()".
    if (!atLeastOneValue) {
      return null;

    }
    queryBuffer.append(")");
    return queryBuffer.toString();
  }

  /// Returns `true` when `filter` is the target of this filter or the expression wrapped by it.
  @Override
  public boolean isSameTarget(Object filter) {
    // Both checks compare references by identity, not by equals.
    return (getTarget() == filter ? true :
      (getTarget() instanceof WrappedExpression ? (((WrappedExpression)getTarget()).getExpression() == filter) : false));
  }

  public void markFullScan() {
    fullScan = true;
  }

  public void clearFullScan() {
    fullScan = false;
  }

  @Override
  public void advance() throws Exception {
    if (cursor != null) {
      // A kept cursor is not replaced while rows remain to be read.
      return;
    }
    super.advance();
  }

  public void reset() throws Exception {
    if (cursor != null) {
      try {
        // Reset errors are ignored. The cursor is dropped either way, so advance then goes to the
        // superclass.
        cursor.reset();
      } catch (Exception e) {
        // Ignored; the cursor is discarded anyway.
      }
      cursor = null;
    }
    advance();
  }

  /// Returns the number of rows reported by the cursor, or 0 when it does not report one.
  public static int rowCountOf(RowCursor source) throws Exception {
    if (source instanceof RowCountingCursor) {
      return ((RowCountingCursor)source).getRowCount();
    }
    if (source instanceof SizedRowCursor) {
      // A delegating cursor over a counting cursor reports the delegate's row count instead of its
      // own size.
      if (source instanceof DelegatingRowCursor
          && ((DelegatingRowCursor)source).getDelegate() instanceof RowCountingCursor) {
        return rowCountOf(((DelegatingRowCursor)source).getDelegate());
      }
      return ((SizedRowCursor)source).getSize();
    }
    // Returning 0 makes updateRowLimit set rowLimit to -1, meaning no limit.
    return 0;
  }

/*
 ****************************************************************************************************************** B ***
 ** LimitRewriter
 ********************************************************************************************************************/

  /// Copies the limit (plus offset) of the main query into a subquery that the main query's filter compares against,
  /// when both read the same table and neither uses indexed columns in a way that would change the result.
  public static class LimitRewriter {
    private RootNode table;
    private TableMetadataSource connection;
    private List<ConnectionHandle2> tableRefs;
    private ColumnMetadata2[] indexDefs;

    public LimitRewriter(Connection2 conn, List<ConnectionHandle2> tables) {
      table = conn.getResultSet().getStatement().getRootNode();
      connection = conn.getOptions();
      tableRefs = tables;
    }

    /// Walks `expression` and returns `true` when it references a column that is not a multi-valued index column of
    /// its table, or when this cannot be determined.  Column references are only checked when `isSubQuery` is set.
    private boolean containsIndexedKey(Expression2 expression, boolean isSubQuery) throws Exception {
      if (expression instanceof ColumnExpression && isSubQuery) {
        ConnectionHandle2 table = ((ColumnExpression)expression).getTable();
        if (table == null) {
          // An unqualified column can only be resolved when exactly one table is listed.
          if (tableRefs.size() != 1) {
            return true; // Cannot be determined
          }
          table = tableRefs.get(0);
        }
        // The first lookup is cached and reused for all later columns. The table-name match in the
        // loop picks the matching rows.
        if (indexDefs == null) {
          indexDefs = connection.getIndexes(table.getCatalog(), table.getSchema(), table.getTableName());
          if (indexDefs == null) {
            // When the indexes cannot be read, the rewrite is blocked.
            return true;
          }
        }
        for (ColumnMetadata2 idxCol: indexDefs) {
          if (idxCol.isMultiValued() && StringUtil2.equalsIgnoreCase(idxCol.getTableName(), table.getTableName()) &&
              StringUtil2.equalsIgnoreCase(idxCol.getColumnName(), ((ColumnExpression)expression).getColumnName())) {
            return false;
          }
        }
        return true;
      }
      if (expression instanceof ArgumentList) {
        for (Expression2 v: ((ArgumentList)expression).getItems()) {
          if (containsIndexedKey(v, isSubQuery)) {
            return true;
          }
        }
      } else if (expression instanceof BinaryExpression) {
        return containsIndexedKey(((BinaryExpression)expression).getLeft(), isSubQuery) ||
            containsIndexedKey(((BinaryExpression)expression).getRight(), isSubQuery);
      } else if (expression instanceof FunctionCall) {
        // An unsupported function blocks the rewrite whatever its arguments.
        if (FunctionUtil.isUnsupported(((FunctionCall)expression).getName())) {
          return true;
        }
        for (Expression2 argument: ((FunctionCall)expression).getArguments()) {
          if (containsIndexedKey(argument, isSubQuery)) {
            return true;
          }
        }
      } else if (expression instanceof OrCondition) {
        return containsIndexedKey(((OrCondition)expression).getLeft(), isSubQuery) ||
            containsIndexedKey(((OrCondition)expression).getRight(), isSubQuery);
      } else if (expression instanceof Comparison) {
        return containsIndexedKey(((Comparison)expression).getLeft(), isSubQuery) ||
            containsIndexedKey(((Comparison)expression).getRight(), isSubQuery);
      }
      // Literals and other expression kinds never block the rewrite.
      return false;
    }

    /// Returns true when the query is a plain select of a single column whose limit can be rewritten.
    private boolean isRewritable(RootNode statement, boolean isSubQuery) throws Exception {
      if (statement == null || !(statement instanceof SelectFilter)) {
        return false;
      }
      // Aggregation, DISTINCT, GROUP BY and HAVING shape the result rows, so a copied row limit
      // would not match.
      if (statement.isAggregate() || statement.isDistinct() ||
          (statement.getGroupBy() != null && !statement.getGroupBy().isEmpty()) ||
          ((SelectFilter)statement).getHaving() != null) {
        return false;
      }
      for (BaseExpression expression: statement.getColumns()) {
        if (containsIndexedKey(expression, isSubQuery)) {
          return false;
        }
      }
      for (OrderByItem orderBy: statement.getOrderBy()) {
        // ORDER BY is checked with isSubQuery false, so only function names and nesting count, not
        // column references.
        if (containsIndexedKey(orderBy.getExpression(), false)) {
          return false;
        }
      }
      SelectList selects = ((SelectFilter) statement).getSelectList();
      // Exactly one select-list item is required.
      return selects != null && selects.size() == 1;
    }

    /// Copies the limit of the main query into the query of `context` when that query is the subquery of the main
    /// query's filter.
    public void rewriteLimit(QueryContext2 context) throws Exception {
      RootNode selectSource = context.getQuery().getStatement().getRootNode();
      // A subquery that already has a limit or offset is left as it is.
      if (selectSource == null || selectSource.getLimit() != null || selectSource.getOffset() != null) {
        return;
      }
      if (table.getLimit() == null) {
        return; // Main query is not limited, do not rewrite anything
      }
      // An ordered main query is never rewritten.
      if (!table.getOrderBy().isEmpty()) {
        return;
      }
      if (!isRewritable(table, false) || !isRewritable(selectSource, true)) {
        return;
      }
      // Table name and schema are compared ignoring case.
      if (!StringUtil2.equalsIgnoreCase(table.getTable().getTableName(), selectSource.getTable().getTableName()) ||
          !StringUtil2.equalsIgnoreCase(table.getTable().getSchema(), selectSource.getTable().getSchema())) {
        return; // The subquery reads another table
      }
      Expression parentFilter = table.getFilter();
      if (parentFilter == null) {
        return;
      }
      // Only applies when the main filter is a quantified comparison whose subquery is this exact
      // select.
      if (parentFilter instanceof QuantifiedComparison && ((QuantifiedComparison)parentFilter).getSubquery() == selectSource) {
        Expression2 slicedExpression = ((QuantifiedComparison)parentFilter).getOperand();
        if (containsIndexedKey(slicedExpression, true)) {
          return;
        }
        int parentLimit = table.getLimitValue();
        if (parentLimit < 0) {
          return;
        }
        int parentOffset = table.getOffsetValue();
        if (parentOffset > 0) {
          // Example: limit 10 with offset 5 gives the subquery a limit of 15, covering the rows
          // the offset skips.
          parentLimit += parentOffset;
        }
        // Set the limit to be copied from the parent to the child query
        Literal childLimit = new Literal(new LiteralValue(ValueKind.NUMBER, String.valueOf(parentLimit)));
        selectSource.setLimit(childLimit);
      }
    }
  }
}
