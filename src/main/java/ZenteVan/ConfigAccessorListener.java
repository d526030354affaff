package ZenteVan;

/**
 * Listener of a ConfigAccessor (no events are fired at present).
 */
public interface ConfigAccessorListener
{
}
