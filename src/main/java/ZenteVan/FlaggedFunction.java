package ZenteVan;

/**
 * A single-argument function whose flag is fixed when it is constructed.
 */
abstract class FlaggedFunction extends AbstractFunction {

    private boolean enabled;

    /**
     * Takes exactly one argument. This class reports itself as aggregate whatever the flag.
     */
    public FlaggedFunction(String name, int code, boolean state) {
        super(name, code, 1, 1);
        enabled = state;
    }

    @Override
    public boolean isAggregate() {
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
