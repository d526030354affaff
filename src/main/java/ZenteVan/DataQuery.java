package ZenteVan;

import java.util.Hashtable;

public class DataQuery extends CachedQueryBuilder {
   @Override
   public void prepareExecution () throws Exception {
      if ((query.getSelect () != null) && (query.getFrom () == null)) {
         if (!settings.isOffline ())
            validateTables ();

         applyRewrites ();
      }
      else
         super.prepareExecution ();
   } // prepareExecution

   @Override
   protected void prepare () throws Exception {
      if (!settings.isOffline ())
         validateColumns ();
   } // prepare

   @Override
   public void resolveCacheMode () throws Exception {
      super.resolveCacheMode ();

      if (!passThrough.isEnabled () && ((query.getSelect () != null) || (query.getGroupBy () != null) || (query.getOrderBy () != null) || (query.getHaving () != null) || (query.getJoins () != null) || (query.getUnion () != null))) {
         new PseudoColumnMarker (connection).mark (query);

         ColumnCatalog catalog = getCatalog ();

         Hashtable tableColumns = new Hashtable ();

         while (catalog != null) {
            if (catalog instanceof MetadataQuery) {
               try {
                  MetadataQuery mq = new MetadataQuery (connection, null);
                  ExpressionList tables = ConditionBuilder.getTables (query.getCommand ());

                  if (tables != null) {
                     for (ConnectionHandle2 table : (ExpressionList <ConnectionHandle2>) tables) {
                        ColumnMetadata2 []columns = mq.getColumns (table.getCatalog (), table.getSchema (), table.getTable (), (String) null);

                        if (columns != null) {
                           ColumnList2 columnsSet = new ColumnList2 (columns);

                           tableColumns.put (table.getTable (), columnsSet);
                        }
                     }
                  }
               }
               catch (Exception e) {
                  //Continue without the column metadata
               }

               break;
            }
            else
               catalog = catalog.getNext ();
         }

         new PseudoColumnBinder (connection, tableColumns).bind (query);
      }
   } // resolveCacheMode

   @Override
   protected RowCursor recordResult (RowCursor sourceResult) throws Exception {
      RowCursor result = super.recordResult (sourceResult);

      connection.getResultCache ().put (tableInfo, query, result);

      return result;
   } // recordResult

   @Override
   protected RowCursor buildBaseResult () throws Exception {
      int limit = getLimit ();

      ColumnCatalog catalog = getCatalog ();

      if ((plan != null) && (planResult != null) && StringUtil.isSame (plan.getSource ().getQuery ().toSql (), query.toSql ()))
         return catalog.execute (plan, parameters, limit);

      LogSink2 c = new LogSink2 (query, getSelectColumns (), null, null);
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

      if ((tableInfo != null) && !StringUtil.isNullOrEmpty (tableInfo.getColumnList ()) && !tableInfo.isExpanded () && connection.getBoolean (ConnectionSetting.ExpandAsteriskColumn, false) && !passThrough.isEnabled ()) {
         SqlQuery original = QueryRewriter.expandColumns (query, this);

         if (!original.equals (query)) {
            evolved = true;
            setQuery (original);
         }
      }

      //Optimize the query
      boolean caseSensitive = StringUtil.isSame ("CaseSensitive", settings.getProperty ("QueryEngineMode"));

      if (canEvaluateCriteria (caseSensitive)) { //Check to see if the query can be evaluated to true or false
         LiteralValue val = ConditionBuilder.evaluate (query.getSelect ().getCriteria (), caseSensitive);

         if (val.getType () == ValueKind.BOOLEAN) {
            if (!val.toBoolean (true))
               resultState = 2;
            else {
               query.getSelect ().setCriteria ((CriteriaNode) null);
               evolved = true;
               setQuery (query);
            }
         }
      }

      if ((query.getSelect () != null) && (query.getSelect ().getMaxRows () == 0))
         resultState = 2;

      if (command != query.getCommand ()) {
         evolved = true;
         validateColumns ();
      }

      return evolved | super.rewriteQuery ();
   } // rewriteQuery

   @Override
   public boolean requiresTable () {
      boolean supportNoTableQuery = connection.getBoolean (ConnectionSetting.SupportNoTableQuery, false);

      if (!passThrough.isEnabled () && !supportNoTableQuery && (query.getSelect () != null) && ((query.getSelect ().getSource () == null) || ConditionBuilder.isPseudoTable (query.getSelect ().getSource ().getName ())))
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

      if ((gp.getSource () != null) && (gp.getSource ().getSubquery () != null) && gp.getSource ().getSubquery ().isCorrelated ())
         return false;

      if (ConditionBuilder.isEvaluable (gp.getCriteria (), caseSensitive))
         return true;

      return false;
   } // canEvaluateCriteria
}
