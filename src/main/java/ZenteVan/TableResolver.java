/*
 * Query visitor that completes table names in selects, in joins and in statements that carry a
 * table, using a catalog. Each select is first passed to a CriteriaVisitor. Its first table and
 * each table in its join chain are then resolved, and changed joins are swapped in through
 * QueryRewriter. Unqualified simple names are looked up exactly and then by fallback, where more
 * than one match raises an ambiguity error; nested tables are resolved by visiting a synthetic
 * select.
 */
package ZenteVan;

import java.util.HashSet;
import java.util.List;

public class TableResolver extends QueryVisitor {

  private HashSet<String> knownTables = null;

  public TableResolver(QueryVisitor orig, List<Exception> errors) {
    super(orig, errors);
  }

  @Override
  public void visit(Command2 q, CatalogProvider catalog, CriteriaVisitor criterias)
    throws Exception {
    // Built lazily from toLowerNameSet(null), which yields an empty set.
    if (knownTables == null) {
      knownTables = toLowerNameSet(null);
    }
    if (q instanceof RootNode) {
      if (q instanceof SchemaRefNode) {
        SchemaRefNode setOperation = (SchemaRefNode) q;
        visit(setOperation.getLeft(), catalog, criterias);
        visit(setOperation.getRight(), catalog, criterias);
      } else {
        SelectStatement select = (SelectStatement) q;
        CriteriaVisitor expressionWalker = new CriteriaVisitor(this, errors, catalog, criterias);
        expressionWalker.process(q);
        // Without a catalog the expressions are still processed, but no table is resolved.
        if (catalog == null) {
          // No catalog to resolve requests, return early
          return;
        }
        ConnectionHandle2 db = select.getFrom();
        if (db == null) {
          // There is no table to resolve.
          return;
        }
        // Pseudo and temporary tables are left as written.
        if (ConditionBuilder.isPseudoTable(db.getName()) || ConditionBuilder.isTempTable(db)) {
          // This cannot be resolved to a real table
          return;
        }

        // inspect the primary table
        db = resolveTable(db, catalog);

        TableRef join = db.getJoin();

        while (join != null) {
          // resolve the joined tables if necessary
          ConnectionHandle2 joinedDb = join.getTable();
          ConnectionHandle2 newDb = resolveTable(joinedDb, catalog);
          // Compared by identity: resolveTable returns the same object when nothing changed, so
          // only a real change rebuilds the join.
          if (newDb != joinedDb) {
            TableRef resolvedJoin = new TableRef(join.getType(), newDb, join.getCondition(), join.getUsing(), join.getHint());
            db = QueryRewriter.replaceJoin(db, join, resolvedJoin);
          }
          join = newDb.getJoin();
        }

        // The resolved primary table, with its rewritten joins, replaces the first entry of the
        // select's table list.
        select.getTables().set(0, db);
      }
    } else if (q instanceof StatementBase && q.getTable() != null) {
      // Statements other than selects have their own table resolved and any inner select visited.
      q.setTable(resolveTable(q.getTable(), catalog));
      RootNode innerSelect = ((StatementBase) q).getSelect();
      if (innerSelect != null) {
        visit(innerSelect, catalog, criterias);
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
  private ConnectionHandle2 resolveTable(ConnectionHandle2 db, CatalogProvider catalog)
    throws Exception {
    if (db.isNested()) {
      // The nested table becomes the FROM of a select with an empty column list, so the same visit
      // logic resolves it.
      SelectStatement query = new SelectStatement(null);
      query.setFrom(db.getNested());
      query.setColumns(new ExpressionList<BaseExpression>());
      visit(query, catalog, CriteriaVisitor.forQuery(query));
      if (db.getNested() != query.getFrom()) {
        db = db.toBuilder()
          .nested(query.getFrom())
          .build();
      }
    } else {
      // Skipped when the table is not simple, is a known name, or already has both schema and
      // catalog; for example, a name with a schema but no catalog is still looked up.
      if (!ConditionBuilder.isSimpleTable(db) ||
          isKnownTable(db) ||
          (db.getSchema() != null && db.getCatalog() != null))
      {
        // No resolution necessary, table is already well-defined by the user
      } else { // table is incomplete and could be resolved
        TableEntry table = catalog == null ? null : lookupTable(db, catalog);
        if (table != null) {
          // Keeps the user's catalog, alias and join, but takes the schema and name from the
          // catalog entry.
          db = ConnectionHandle2.builder(db.getCatalog(), table.getSchema(), table.getName()).alias(db.getAlias()).join(db.getJoin()).build();
        }
      }
    }
    return db;
  }

  private static TableEntry lookupTable(ConnectionHandle2 db, CatalogProvider catalog)
      throws Exception {
    // An ambiguous exact lookup throws at once instead of trying the fallback; only zero matches
    // fall through.
    TableEntry[] results = catalog.findExact(db.getSchema(), db.getCatalog(), db.getName());
    TableEntry match = pickTable(db, results);
    if (match != null) {
      return match;
    }

    results = catalog.findFallback(db.getSchema(), db.getCatalog(), db.getName());
    return pickTable(db, results);
  }

  private static TableEntry pickTable(ConnectionHandle2 db, TableEntry[] results) throws Exception {
    // Null or empty results give null, one result gives that entry, and more than one throws.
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

  private HashSet<String> toLowerNameSet(ExpressionList<ConnectionHandle2> expressions) {
    HashSet<String> names = new HashSet<>();
    if (expressions != null) {
      for (int i = 0; i < expressions.size(); i++) {
        names.add(expressions.get(i).getName().toLowerCase());
      }
    }
    return names;
  }

  /**
   * Only names with neither a schema nor a catalog are matched, and the match ignores case.
   */
  private boolean isKnownTable(ConnectionHandle2 db) {
    return ConditionBuilder.isSimpleTable(db) &&
      db.getSchema() == null &&
      db.getCatalog() == null &&
      knownTables.contains(db.getName().toLowerCase());
  }

}
