package ZenteVan;

/**
 * A Cloud Storage statement (PUT, DELETE REMOTE PATH) as the EXEC of its procedure
 * (UploadObject, DeleteObject) with the named values as its @parameters.
 */
class StorageCommand extends StatementBase {
	public StorageCommand(ConnectionHandle2 procedure, ExpressionList<ColumnExpression> parameters, Object dialect) {
		super(dialect, StatementType.EXEC);
		setTable(procedure);
		for (ColumnExpression parameter : parameters) {
			getArgumentNames().add("@" + parameter.getName());
			getArguments().add(parameter.getExpression());
		}
	}
}
