package ZenteVan;

/** Where a row sink (ErrorBase) belongs; the sinks keep it until they are closed. */
public interface ErrorContext
{
}
