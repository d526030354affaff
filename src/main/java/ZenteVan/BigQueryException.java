package ZenteVan;

public abstract class BigQueryException extends ErrorBase {

  public BigQueryException(ErrorContext context, String str) {
    super(context, str);
  }
}
