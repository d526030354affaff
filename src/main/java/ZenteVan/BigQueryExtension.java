package ZenteVan;

/**
 * The BigQuery extension of the provider (registered in ExtensionRegistry by ProviderRegistry).
 */
public class BigQueryExtension
{
}
