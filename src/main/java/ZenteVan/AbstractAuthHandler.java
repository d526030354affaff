/*
 * Holds the names of sensitive parameters and a QueryNode handler that subclasses use after
 * setHandler.
 */
package ZenteVan;

abstract class AbstractAuthHandler 
{
    /// Names of sensitive parameters.
    public static final String[] SENSITIVE_PARAMS = { "password", "oauthverifier", "SecurityToken" };
    
    protected QueryNode handler;

    public void setHandler(QueryNode value) 
    {
        this.handler = value;
    }
}
