package ZenteVan;

public interface FunctionLibrary extends FunctionRegistry
{
}
