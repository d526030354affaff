package ZenteVan;

import java.util.HashSet;
import java.util.List;

public class TableResolver extends QueryVisitor {

  private HashSet<String> knownTables = null;

  public TableResolver(QueryVisitor orig, List<Exception> errors) {
    super(orig, errors);
  }

  @Override
  public void visit(QueryNode q, CatalogProvider catalog, CriteriaVisitor criterias)
    throws Exception {
    if (knownTables == null) {
      knownTables = toLowerNameSet(q.getNameList());
    }
    if (q instanceof QueryExpression) {
      if (q instanceof SchemaRefNode) {
        SchemaRefNode sq = (SchemaRefNode) q;
        visit(sq.getLeft(), catalog, criterias);
        visit(sq.getRight(), catalog, criterias);
      } else {
        SelectStatement select = (SelectStatement) q;
        RewriteWalker expressionWalker = new RewriteWalker(this, errors, catalog, criterias);
        expressionWalker.walk(q);
        if (catalog == null) {
          // No catalog to resolve requests, return early
          return;
        }
        Database db = select.getDatabase();
        if (db == null) {
          // There is no table to resolve.
          return;
        }
        if (db.isVirtual()) {
          // This cannot be resolved to a real table
          return;
        }

        // inspect the primary table
        db = resolveTable(db, catalog);

        JoinClause join = db.getJoin();

        while (join != null) {
          // resolve the joined tables if necessary
          Database joinedDb = join.getTable();
          Database newDb = resolveTable(joinedDb, catalog);
          if (newDb != joinedDb) {
            JoinClause join2 = new JoinClause(join.getType(), newDb, join.getCondition(), join.getUsing(), join.getAlias());
            db = QueryRewriter.replaceJoin(db, join, join2);
          }
          join = newDb.getJoin();
        }

        select.setDatabase(db);
      }
    } else if (q instanceof NestedQuery || q instanceof DerivedQuery || q instanceof FilterQuery) {
      q.setDatabase(resolveTable(q.getDatabase(), catalog));
      QueryExpression innerExpr = null;
      if (q instanceof NestedQuery) {
        innerExpr = ((NestedQuery)q).getInnerQuery();
      } else if (q instanceof DerivedQuery) {
        innerExpr = ((DerivedQuery)q).getSubquery();
      } else { // filter query
        innerExpr = ((FilterQuery)q).getSubquery();
      }
      if (innerExpr != null) {
        visit(innerExpr, catalog, criterias);
      }
    }
  }

  /**
   * Resolves a table reference against the catalog. Sub-selects are visited,
   * incomplete names are completed from the catalog.
   * 
   * @param db  the table reference to resolve
   * @param catalog the catalog used for lookups
   * 
   * @return the resolved reference, or the given one if nothing changed
   * @throws Exception 
   */
  private Database resolveTable(Database db, CatalogProvider catalog)
    throws Exception {
    if (db.isSubquery()) {
      SelectStatement query = new SelectStatement(null);
      query.setDatabase(db.getSource());
      query.setColumns(new ExpressionList<ColumnExpression>());
      visit(query, catalog, CriteriaVisitor.forQuery(query));
      if (db.getSource() != query.getDatabase()) {
        db = Database.builder(null, null, db.getName())
          .setAlias(db.getAlias())
          .setJoin(db.getJoin())
          .setSource(query.getDatabase())
          .setSelect((QueryExpression)null)
          .setFunction((FunctionSpec)null)
          .build();
      }
    } else {
      if (db.isPlain() ||
          isKnownTable(db) ||
          (db.getSchema() != null && db.getCatalog() != null))
      {
        // No resolution necessary, table is already well-defined by the user
      } else { // table is incomplete and could be resolved
        TableEntry table = lookupTable(db, catalog);
        if (table != null) {
          db = new Database.Builder(db).setSchema(table.getSchema()).setName(table.getName()).build();
        }
      }
    }
    return db;
  }

  private static TableEntry lookupTable(Database db, CatalogProvider catalog)
      throws Exception {
    TableEntry[] results = catalog.findExact(db.getSchema(), db.getCatalog(), db.getName());
    TableEntry match = pickTable(db, results);
    if (match != null) {
      return match;
    }

    results = catalog.findFallback(db.getSchema(), db.getCatalog(), db.getName());
    return pickTable(db, results);
  }

  private static TableEntry pickTable(Database db, TableEntry[] results) throws Exception {
    if (results != null && results.length > 1) {
      //raise error
      throw ExceptionFactory.create(new ErrorInfo2.Builder()
        .setCode(0)
        .setCategory(ErrorCategory.SQL)
        .setFormattedMessage("Table '{0}' is ambiguous.", new Object[]{db.getDisplayName()})
        .putExtra("exception.code", "Table Ambiguous Exception")
        .buildWithDefaults());
    } else if (results != null && results.length == 1) {
      return results[0];
    }
    return null;
  }

  private HashSet<String> toLowerNameSet(ExpressionList<NamedItem> expressions) {
    HashSet<String> res = new HashSet<>();
    if (expressions != null) {
      for (int i = 0; i < expressions.size(); i++) {
        res.add(expressions.get(i).getName().toLowerCase());
      }
    }
    return res;
  }

  private boolean isKnownTable(Database db) {
    return ConditionBuilder.isSimpleTable(db) &&
      db.getSchema() == null &&
      db.getCatalog() == null &&
      knownTables.contains(db.getName().toLowerCase());
  }

}
