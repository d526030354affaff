package ZenteVan;

/**
 * The paging mode of the provider (ProviderRegistry: PagingMode): pages of a result are read
 * through the query job's page tokens, or through the BigQuery Storage Read API when it is used
 * (UseStorageAPI, StorageThreshold; see QueryReader and StorageApiReadOperation).
 */
public class StorageApiPlanner
{
}
