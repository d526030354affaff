package ZenteVan;

/** A result row that a row sink (ErrorBase) is offered, and passes on as it is or transformed. */
public interface Row
{
}
