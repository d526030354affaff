package ZenteVan;

/**
 * A resource whose owner closes it when done (ResourceHolder).
 */
public interface ManagedResource extends AutoCloseable {
}
