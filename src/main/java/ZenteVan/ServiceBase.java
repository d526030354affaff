package ZenteVan;

/**
 * Base type of the service markers (ServiceContract).
 */
public interface ServiceBase
{
}
