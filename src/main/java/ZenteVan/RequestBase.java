package ZenteVan;

/**
 * Base of the driver's self-contained requests (RetryingRequest); a request is
 * run as a NamedTask and carries its own context.
 */
abstract class RequestBase {

  protected RequestBase() {
  }
}
