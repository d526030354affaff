package ZenteVan;

/** What a command router of the remoting server runs against: the client's session and its status flags. */
interface ExecutionController
{
    ServerSession getSession();

    /** The server status flags the session answers with (OK and EOF packets). */
    int getOptions();
}
