package ZenteVan;

/**
 * The columns the provider adds to a bulk operation's result row (ProviderRegistry:
 * ExternalBulkInfoColumns): after Status, RowsAffected and ErrorMessage (TableListing), the job's
 * JobId and Location (see TableLoader).
 */
public class BulkInfoColumns
{
}
