package ZenteVan;

/**
 * The answer to a command that ran (COM_PING and the like): an OK packet carrying the session's
 * status flags, with SERVER_MORE_RESULTS_EXISTS when more results follow.
 */
public class ExecuteResult extends OkResult
{
    public static final int STATUS_MORE_RESULTS = 0x0008;

    public ExecuteResult(ServerSession session, int status, boolean moreResults)
    {
        super(0, 0, moreResults ? status | STATUS_MORE_RESULTS : status);
    }
}
