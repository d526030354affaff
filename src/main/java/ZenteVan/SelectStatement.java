package ZenteVan;

/** A SELECT statement as the parser gives it. */
public class SelectStatement extends SelectFilter {

  public SelectStatement(Object dialect) {
    super(dialect);
  }

  @Override
  public Object clone() {
    SelectStatement copy = new SelectStatement(dialect);
    copy.copyFrom(this);
    return copy;
  }
}
