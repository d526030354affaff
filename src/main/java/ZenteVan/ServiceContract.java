package ZenteVan;

/**
 * Marker interface that only extends ServiceBase and adds no members.
 */
public interface ServiceContract extends ServiceBase
{
}
