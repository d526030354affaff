package ZenteVan;

public final class AlterColumnRequest extends AbstractExpression {
	
	/** Constructor */
	public AlterColumnRequest(ExpressionList<SqlNode> args) {
		super(StatementKind.ALTER_COLUMN, args, false, false, false);
	}
}
