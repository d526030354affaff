/*
 * Renders SQL Anywhere DDL and paging fragments for an expression visitor: four ALTER TABLE
 * actions become text with bracket-quoted identifiers, and a limit/offset pair becomes a TOP ...
 * START AT clause. Anything else is handed to the base renderer.
 */
package ZenteVan;

class SqlAnywhereDdlBuilder extends AbstractExpressionVisitor {

	/**
	 * Options whose "[%s]" pattern wraps identifiers in square brackets; used for column names and
	 * table names.
	 */
	public static final ParserOptions bracketQuoter = new ParserOptions("[%s]", "?", false, true, false, false, false);

	@Override
	public String renderLiteral(AbstractValue arg) throws Exception {
		// Each handled action returns a fragment with a leading space, ready to append after the
		// table part of an ALTER TABLE statement.
		if (arg instanceof AbstractExpression) {
			AbstractExpression ae = (AbstractExpression) arg;
			OperationType nt = ae.getNode();
			ExpressionList args = ae.getChildren();
			if (nt == OperationType.ALTER_COLUMN) {
				// Exactly one column definition is accepted; both zero and several fail with
				// SqlException.
				if (args.size() != 1) {
					throw new SqlException("SQLAnywhere", "Alter column action must have one column definition.");
				}
				StringBuffer sb = new StringBuffer();
				sb.append(" ALTER");

				ColumnDefinition cd = (ColumnDefinition) args.get(0);
				// The name is escaped before bracket quoting, so a column Price renders as " ALTER
				// [Price]" followed by the type from formatType.
				sb.append(" ").append(SqlAnywhereDdlBuilder.bracketQuoter.quoteIdentifier(BaseSqlWriter.escape(cd.name, SqlAnywhereDdlBuilder.bracketQuoter)));
				sb.append(" ").append(DdlParser.formatType(cd.typeName, cd.precision, cd.scale));
				return sb.toString();
			} else if (nt == OperationType.DROP_COLUMN) {
				if (args.size() != 1) {
					throw new SqlException("SQLAnywhere", "Drop column action must have one column definition.");
				}
				StringBuffer sb = new StringBuffer();
				sb.append(" DROP");

				ColumnDefinition cd = (ColumnDefinition) args.get(0);
				sb.append(" ").append(SqlAnywhereDdlBuilder.bracketQuoter.quoteIdentifier(BaseSqlWriter.escape(cd.name, SqlAnywhereDdlBuilder.bracketQuoter)));
				return sb.toString();
			} else if (nt == OperationType.RENAME_TABLE) {
				RenameTableOperation op = (RenameTableOperation) ae;

				StringBuffer sb = new StringBuffer();
				sb.append(" RENAME ");
				// The new table name is built by a QueryBuilder with the same bracket options, not
				// by the column quoting path.
				sb.append(this.quoteTable(op.getTable()));
				return sb.toString();
			} else if (nt == OperationType.RENAME_COLUMN) {
				RenameColumnOperation op = (RenameColumnOperation) ae;
				StringBuffer sb = new StringBuffer();
				sb.append(" RENAME");
				sb.append(" ").append(SqlAnywhereDdlBuilder.bracketQuoter.quoteIdentifier(BaseSqlWriter.escape(op.getFromColumn().getName(), SqlAnywhereDdlBuilder.bracketQuoter)));
				sb.append(" TO ").append(SqlAnywhereDdlBuilder.bracketQuoter.quoteIdentifier(BaseSqlWriter.escape(op.getToColumn().getName(), SqlAnywhereDdlBuilder.bracketQuoter)));
				return sb.toString();
			}
		}
		return super.renderLiteral(arg);
	}

	@Override
	public String renderPair(Expression2 first, Expression2 second) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (first != null) {
			//<number> | <limit-expression>
			//TOP <number> [START AT <start-expression>] 
			sb.append("TOP ").append(first.getValue().asString(""));

			if (second != null) {
				// START AT is 1-based, so an offset of 20 with a limit of 10 gives "TOP 10 START
				// AT 21 "; an offset of 0 or a non-numeric value adds no START AT.
				int number = StringUtil.parseInt(second.getValue().asString(""), 0);
				if (number > 0) {
					sb.append(" START AT ").append(number + 1).append(" ");
				}
			}
		}

		return sb.toString();
	}

    private String quoteTable(ConnectionHandle2 table) throws Exception {
		QueryBuilder qb = QueryBuilder.create();
		qb.setOptions(SqlAnywhereDdlBuilder.bracketQuoter);

		return qb.build(table);
	}

}
