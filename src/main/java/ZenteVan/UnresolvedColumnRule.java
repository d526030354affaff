package ZenteVan;

/** Rewrites IS comparisons on unresolved columns as the DUMMY comparison. */
public class UnresolvedColumnRule extends ExpressionRewriter3 {

	private CatalogProvider table;

	public UnresolvedColumnRule(CatalogProvider table) {
		super();
		this.table = table;
	}

	@Override
	protected Expression rewrite(Expression exp) throws Exception {
		if (exp instanceof Comparison) {
			Comparison func = (Comparison) exp;
			// Only IS null with a bare column on the left can be replaced; other comparisons come
			// back unchanged, their operands not visited.
			if (func.getOperator() == FilterOperator.IS && func.getRight().getValue().isNull()) {
				if (func.getLeft() instanceof ColumnRef && isUnresolvedColumn((ColumnRef) func.getLeft())) {
					return Comparison.DUMMY;
				}
			}
			return exp;
		}
		return super.rewrite(exp);
	}

	private boolean isUnresolvedColumn(ColumnRef column) {
		String name = column.getName();
		ConnectionHandle2 db = column.getTable();
		// first try as explicitly qualified column on specified db
		if (hasMatchingColumn(db, name))
			return true;

		ConnectionHandle2 sessionDb = root == null ? null : root.getTable();
		// Without a session table, only the column's own table is checked.
		if (sessionDb == null)
			return false;

		// if specified table/column pair is on a different db,
		// try to resolve column on the session db/table as well
		if (db == null
			|| (!StringUtil.textEquals(sessionDb.getCatalog(), db.getCatalog()))
			|| (!StringUtil.textEquals(sessionDb.getSchema(), db.getSchema()))
			|| (!StringUtil.textEquals(sessionDb.getName(), db.getName())))
		{
			// Reached only when the column has no table or its table differs by catalog, schema or
			// name.
			if (hasMatchingColumn(sessionDb, name))
				return true;
		}
		return false;
	}

	private boolean hasMatchingColumn(ConnectionHandle2 db, String name) {
		if (db != null && db.isTable()) {
			ColumnMetadata2[] x = null;
			try {
				// A failed lookup is treated as a table with no columns.
				x = this.table.getColumns(db.getCatalog(), db.getSchema(), db.getName());
			} catch (Exception exp) {
			}
			if (x != null && x.length > 0) {
				for (int i = 0; i < x.length; i++) {
					// The first column with this name decides: it matches only as a pseudo column
					// that is not read-only.
					if (StringUtil.textEquals(name, x[i].getName())) {
						if (x[i].isPseudoColumn() && !x[i].isReadOnly())
							return true;
						return false;
					}
				}
			}
		}
		return false;
	}
}
