package ZenteVan;

import java.util.Hashtable;

/**
 * Builds SELECT statements for the session's pipeline. It may expand * into named columns, fold a
 * constant WHERE criteria, and reuse a described plan while its SQL still matches.
 */
public class DataQuery extends CachedQueryBuilder {
   /** The plan of the statement in the session's pipeline, and its described result when it was described. */
   protected Connection2 plan;
   protected ParsedResult planResult;

   /** 2 when no row can answer the statement (its criteria is false, or LIMIT 0): only its columns are read. */
   protected int resultState;

   /** The table a SELECT * reads, with its columns, when ExpandAsteriskColumn asks for them. */
   protected TableInfo tableInfo;

   /** The columns of the table a SELECT * reads, and the results read from it. */
   protected static class TableInfo {
      private final String columnList;
      private boolean expanded;
      private final Hashtable results = new Hashtable ();

      TableInfo (String columnList) {
         this.columnList = columnList;
      }

      public String getColumnList () {
         return columnList;
      }

      public boolean isExpanded () {
         return expanded;
      }

      void setExpanded (boolean expanded) {
         this.expanded = expanded;
      }

      /** Keeps the result of a statement read from the table, by its SQL. */
      void put (QuerySource query, RowCursor result) {
         if (result != null)
            results.put (query.getSql (), result);
      }
   } // TableInfo

   /** Whether the session sends statements to BigQuery as written (QueryPassthrough). */
   protected boolean isPassThrough () {
      return connection.getBoolean ("QueryPassthrough", false);
   } // isPassThrough

   /** The metadata source the planner reads columns from: the session's pipeline. */
   protected ColumnCatalog getDataMetadata () throws Exception {
      return getColumnCatalog ();
   } // getDataMetadata

   /** Checks that every table the statement names has a name the pipeline can look up. */
   protected void validateTables () throws Exception {
      ExpressionList tables = ConditionBuilder.getTables (query.getCommand ());

      if (tables != null) {
         for (Object o : tables) {
            ConnectionHandle2 t = (ConnectionHandle2) o;

            if (!t.isSubquery () && !t.isTableValueFunction () && StringUtil.isEmpty (t.getName ()))
               throw ErrorBuilder.create (ErrorCategory.STMT, "The table name is not specified.");
         }
      }
   } // validateTables

   /** Checks the select list of the statement. */
   protected void validateColumns () throws Exception {
      new SqlValidator ().validate (query);

      // Runs at most once per query, because tableInfo is kept. The table is described only when
      // ExpandAsteriskColumn is on and the statement is not passed through as written.
      if ((tableInfo == null) && (query.getSelect () != null) && connection.getBoolean (ConnectionSetting.ExpandAsteriskColumn, false) && !isPassThrough ())
         tableInfo = describeTable (query.getSelect ());
   } // validateColumns

   /** The rewrites of a statement that is not prepared as a query of a table. */
   protected void applyRewrites () throws Exception {
      normalize (query);
   } // applyRewrites

   /** Normalizes the statement: an empty GROUP BY list is no GROUP BY. */
   protected void normalize (QuerySource q) {
      RootNode root = q.getSelect ();

      if ((root != null) && (root.getGroupBy () != null) && (root.getGroupBy ().size () == 0))
         root.setGroupBy (null);
   } // normalize

   /** The columns of the one table a SELECT * reads, or null when the query reads none or several. */
   private TableInfo describeTable (RootNode root) throws Exception {
      ConnectionHandle2 t = root.getFrom ();
      boolean wildcard = false;

      for (BaseExpression item : root.getColumns ())
         wildcard |= item.isWildcard ();

      // Only a single, plain, named table qualifies. A join, subquery or table-valued function
      // yields null, so the * is left to the pipeline.
      if (!wildcard || (t == null) || t.isSubquery () || t.isTableValueFunction () || t.hasJoin () || StringUtil.isEmpty (t.getName ()))
         return null;

      ColumnMetadata2 []columns = getColumnCatalog ().getColumns (t.getCatalog (), t.getSchema (), t.getName (), null);
      StringBuilder list = new StringBuilder ();

      // A null column array gives an empty list, which rewriteQuery treats as nothing to expand.
      // For example, columns id and name give "id,name".
      for (int i = 0; (columns != null) && (i < columns.length); i++)
         list.append (i > 0 ? "," : "").append (columns [i].getColumnName ());

      return new TableInfo (list.toString ());
   } // describeTable

   /** The query with each * of its select list replaced by the columns of its table. */
   private QuerySource expandColumns (QuerySource q) {
      // Works on a clone, so rewriteQuery can compare it with the current query and swap it in
      // only when it differs.
      QuerySource copy = (QuerySource) q.clone ();
      RootNode root = copy.getSelect ();
      ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression> ();

      for (BaseExpression item : root.getColumns ()) {
         if (!item.isWildcard ()) {
            columns.add (item);
            continue;
         }

         for (String name : tableInfo.getColumnList ().split (","))
            columns.add (new ColumnRef (item.getTable (), name));
      }

      root.setColumns (columns);
      // Marked as expanded so a later rewriteQuery pass does not expand it again.
      tableInfo.setExpanded (true);

      return copy;
   } // expandColumns

   @Override
   public void prepareExecution () throws Exception {
      // A SELECT without FROM is only rewritten here, and every other statement takes the base
      // preparation. Offline sessions skip the table name checks.
      if ((query.getSelect () != null) && (query.getSelect ().getFrom () == null)) {
         if (!connection.isOffline ())
            validateTables ();

         applyRewrites ();
      }
      else
         super.prepareExecution ();
   } // prepareExecution

   @Override
   protected void prepare () throws Exception {
      if (!connection.isOffline ())
         validateColumns ();
   } // prepare

   @Override
   public void resolveCacheMode () throws Exception {
      super.resolveCacheMode ();

      if (!isPassThrough () && (query.getSelect () != null)) {
         // The first pass marks pseudo columns without table metadata. The second pass below
         // repeats it with whatever columns were found.
         new PseudoColumnMarker (connection).mark (query);

         ColumnCatalog catalog = getColumnCatalog ();

         Hashtable tableColumns = new Hashtable ();

         // Walks the delegate chain only as far as the first SourceValidator. If none is found,
         // the map stays empty.
         while (catalog != null) {
            if (catalog instanceof SourceValidator) {
               try {
                  SourceValidator mq = new SourceValidator (connection, null);
                  ExpressionList tables = ConditionBuilder.getTables (query.getCommand ());

                  if (tables != null) {
                     for (ConnectionHandle2 table : (ExpressionList <ConnectionHandle2>) tables) {
                        ColumnMetadata2 []columns = mq.getColumns (table.getCatalog (), table.getSchema (), table.getTable (), (String) null);

                        if (columns != null) {
                           ColumnList2 columnsSet = new ColumnList2 (columns);

                           // Keyed by table name, so two tables with the same name keep the last
                           // column set.
                           tableColumns.put (table.getTable (), columnsSet);
                        }
                     }
                  }
               }
               catch (Exception e) {
                  //Continue without the column metadata
               }

               // Stops at the first SourceValidator whether or not reading its columns failed.
               break;
            }
            else
               catalog = catalog.getDelegate ();
         }

         new PseudoColumnMarker (connection, tableColumns).mark (query);
      }
   } // resolveCacheMode

   @Override
   protected RowCursor recordResult (RowCursor sourceResult) throws Exception {
      RowCursor result = super.recordResult (sourceResult);

      if (tableInfo != null)
         tableInfo.put (query, result);

      return result;
   } // recordResult

   @Override
   protected RowCursor buildBaseResult () throws Exception {
      int limit = getLimit ();

      ColumnCatalog catalog = getColumnCatalog ();

      // The described plan is reused only while its SQL equals the current query. After a rewrite,
      // a new plan is created.
      if ((plan != null) && (planResult != null) && StringUtil.isSame (plan.getResultSet ().getPlan ().getSql (), query.getSql ()))
         return catalog.execute (plan, parameters, limit);

      // When no row can answer the statement (resultState 2), only the schema is requested.
      LogSink2 c = new LogSink2 (query, (resultState == 2) ? (mode | SqlModeUtil.SCHEMA_ONLY) : mode, null, null);
      Hashtable sources = new Hashtable ();

      sources.put ("DataMetadata", getDataMetadata ());
      c.setSources (sources);

      plan = createPlan (catalog, c);

      return catalog.execute (plan, parameters, limit);
   } // buildBaseResult

   @Override
   public boolean rewriteQuery () throws Exception {
      boolean evolved = false;
      Command2 command = query.getCommand ();

      normalize (query);

      if ((tableInfo != null) && !StringUtil.isNullOrEmpty (tableInfo.getColumnList ()) && !tableInfo.isExpanded () && connection.getBoolean (ConnectionSetting.ExpandAsteriskColumn, false) && !isPassThrough ()) {
         QuerySource original = expandColumns (query);

         // Comparing with the clone decides whether the expansion changed anything. An unchanged
         // query is not replaced.
         if (!original.equals (query)) {
            evolved = true;
            setQuery (original);
         }
      }

      //Optimize the query
      boolean caseSensitive = StringUtil.isSame ("CaseSensitive", connection.getProperty ("QueryEngineMode"));

      if (canEvaluateCriteria (caseSensitive)) { //Check to see if the query can be evaluated to true or false
         LiteralValue val = ConditionBuilder.evaluate (query.getSelect ().getCriteria (), caseSensitive);

         // Only a BOOLEAN result is acted on. False means no rows can match, and true drops the
         // WHERE clause.
         if (val.getType () == ValueKind.BOOLEAN) {
            if (!val.toBoolean (true))
               resultState = 2;
            else {
               query.getSelect ().setCriteria ((Expression2) null);
               evolved = true;
               setQuery (query);
            }
         }
      }

      // Compares the LIMIT as text, so only a literal 0 sets the no-row state.
      if ((query.getSelect () != null) && (query.getSelect ().getLimit () != null) && "0".equals (query.getSelect ().getLimit ().toSql ()))
         resultState = 2;

      // A replaced command is validated again, which may also describe the table for * if that was
      // not done yet.
      if (command != query.getCommand ()) {
         evolved = true;
         validateColumns ();
      }

      return evolved | super.rewriteQuery ();
   } // rewriteQuery

   @Override
   public boolean requiresTable () {
      boolean supportNoTableQuery = connection.getBoolean (ConnectionSetting.SupportNoTableQuery, false);

      // A SELECT with no FROM, or one reading a pseudo table, needs no table unless passthrough or
      // SupportNoTableQuery is on.
      if (!isPassThrough () && !supportNoTableQuery && (query.getSelect () != null) && ((query.getSelect ().getFrom () == null) || ConditionBuilder.isPseudoTable (query.getSelect ().getFrom ().getName ())))
         return false;
      else
         return true;
   } // requiresTable

   private boolean canEvaluateCriteria (boolean caseSensitive) {
      if (!connection.getBoolean (ConnectionSetting.AllowEvaluateCriteria, true))
         return false;

      RootNode gp = query.getSelect ();

      if ((gp == null) || (gp.getCriteria () == null))
         return false;

      // A FROM subquery correlated with outer columns cannot be folded into a constant.
      if ((gp.getFrom () != null) && (gp.getFrom ().getSubquery () != null) && gp.getFrom ().getSubquery ().isCorrelated ())
         return false;

      if (ConditionBuilder.isEvaluable (gp.getCriteria (), caseSensitive))
         return true;

      return false;
   } // canEvaluateCriteria
}
