/*
 * Wraps a list of SQL node arguments as an ALTER_COLUMN operation expression.
 */
package ZenteVan;

public final class AlterColumnRequest extends AbstractExpression {
	
	/** Constructor */
	public AlterColumnRequest(ExpressionList<SqlNode> args) {
		super(OperationType.ALTER_COLUMN, args, false, false, false);
	}
}
