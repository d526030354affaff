package ZenteVan;

/**
 * The options a query pipeline is built with (ProviderRegistry.createPipeline); the stages read
 * their settings from the session, so the options carry nothing of their own yet.
 */
public class PipelineOptions
{
}
