/*
 * Holds an add-foreign-key operation: the local columns, the referenced table handle and the
 * referenced columns, all fixed at construction and returned by getters.
 */
package ZenteVan;

public class AddForeignKeyOperation extends AbstractExpression
{
    private final ConnectionHandle2 referencedTable;
    private final ExpressionList<BaseExpression> localColumns;
    private final ExpressionList<BaseExpression> referencedColumns;

    public AddForeignKeyOperation(ExpressionList<BaseExpression> localColumns, ConnectionHandle2 referencedTable, ExpressionList<BaseExpression> referencedColumns)
    {
        // The base gets the ADD_FOREIGN_KEY type, an empty column-definition list and three false
        // flags, so the key's columns live only in the fields below.
        super(OperationType.ADD_FOREIGN_KEY, new ExpressionList<ColumnDefinition>(), false, false, false);

        this.localColumns = localColumns;
        this.referencedTable = referencedTable;
        this.referencedColumns = referencedColumns;
    }

    public ExpressionList<BaseExpression> getLocalColumns()
    {
        return localColumns;
    }

    public ConnectionHandle2 getReferencedTable()
    {
        return referencedTable;
    }

    public ExpressionList<BaseExpression> getReferencedColumns()
    {
        return referencedColumns;
    }
}
