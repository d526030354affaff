package ZenteVan;

/**
 * Base for scalar functions that keep a field context
 */
abstract class SizedFieldBase extends AbstractFunction {
  /** Contextual information about the query object containing the field parameter */
  protected QueryContext2 context;

  /**
   * Creates a new instance of this object
   *
   * @param context contextual information about the query object containing the field parameter
   * @param name the name passed to the base function
   */
  protected SizedFieldBase(QueryContext2 context, String name, int column, int row, int page) {
    // Column, row and page go unchanged to the base function; the context is kept for subclasses.
    super(name, column, row, page);
    this.context = context;
  }
}
