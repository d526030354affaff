package ZenteVan;

/**
 * A function registry that can also take a next-page token.
 */
public interface FunctionLibrary extends FunctionRegistry
{
  /** Hands over the token of the next page of a result (a job's page key, a storage stream's page, a retry). */
  void setNextPage(String page);
}
