package ZenteVan;

public class ErrorForwarder implements ErrorListener2
{
    /// Context whose error log receives the reports.
    private ExecutionContext5 delegate;

    /// Constructor taking a delegate object.
    public ErrorForwarder(ExecutionContext5 delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public void onError(Exception oe)
    {
        // Only the message is reported, under the type "error".
        report("error", oe.getMessage());
    }

    /// Forwards errors to the context's error log.
    public void report(String typ, String msg)
    {
        // A null component name is logged as an empty string.
        delegate.log.write(delegate.component.name == null ? "" : delegate.component.name, typ, msg);
    }
}
