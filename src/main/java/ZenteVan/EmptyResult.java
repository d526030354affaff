package ZenteVan;

/**
 * The answer to a command that ran and gives no rows: an OK packet with no affected rows.
 */
public class EmptyResult extends OkResult
{
    public EmptyResult()
    {
        super(0, 0);
    }
}
