/*
 * Abstract source that resolves a value by name and reports whether it is available; both methods
 * may throw.
 */
package ZenteVan;

abstract class ValueSource
{

    public abstract String resolve(String valueName) throws Exception;

    public abstract boolean isAvailable() throws Exception;
}
