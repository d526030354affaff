package ZenteVan;

public class ErrorForwarder implements ErrorListener2
{
    /// Context whose error log receives the reports.
    private EvaluationContext delegate;

    /// Constructor taking a delegate object.
    public ErrorForwarder(EvaluationContext delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onError(Exception oe)
    {
        report("error", oe.getMessage());
    }

    /// Forwards errors to the context's error log.
    public void report(String typ, String msg)
    {
        delegate.errors.add(delegate.source.name == null ? "" : delegate.source.name, typ, msg);
    }
}
