package ZenteVan;

/**
 * Represents the operation of dropping one or more columns from a table.
 */
public final class DropColumnOperation extends AbstractExpression
{
    public DropColumnOperation(
        ExpressionList<ColumnDefinition> columns,
        boolean ifExists)
    {
        // Only ifExists varies. The other two flags are fixed at false and true for every drop.
        super(OperationType.DROP_COLUMN,
            columns,
            false,
            true,
            ifExists);
    }
}
