/*
 * Describes a SQL function by name, argument bounds and type code; it reports itself as
 * pass-through, evaluates to null and has its determinism fixed at construction.
 */
package ZenteVan;

public class DeterministicFunction extends AbstractFunction
{
    private boolean deterministic;
    
    public DeterministicFunction(String functionName, int minArgs, int maxArgs, int jdbcType)
    {
        // Without the flag the function counts as not deterministic.
        this(functionName, minArgs, maxArgs, jdbcType, false);
    }
    
    public DeterministicFunction(String functionName, int minArgs, int maxArgs, int jdbcType,
        boolean deterministic)
    {
        // The parent takes the type before the argument bounds, so the order changes here.
        super(functionName, jdbcType, minArgs, maxArgs);
        this.deterministic = deterministic;
    }

    @Override
    public Object evaluate(EvalContext context, Object[] parameters) throws Exception
    {
        return null;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public boolean isPassThrough()
    {
        return true;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public boolean isDeterministic()
    {
        return deterministic;
    }

    
}
