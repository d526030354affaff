package ZenteVan;

/**
 * A SQL function the driver knows: its name, its result type and how it is evaluated in the
 * driver (the built-in functions, and those an application registers).
 */
public interface FunctionDef {
    String getName();

    /** The JDBC type of the result for these arguments; -99 when it is the type of an argument. */
    int getReturnType(Object[] args);

    int getMinArgs();

    /** The largest number of arguments, -1 for any number. */
    int getMaxArgs();

    boolean isAggregate();

    boolean isWindowFunction();

    boolean isScalar();

    /** True when the result is the value of the column the call names (no evaluation). */
    boolean isNullable();

    /** True when a result type of -99 is taken from the first argument of known type. */
    boolean inheritsArgumentType();

    /** False when two calls with the same arguments may give different results. */
    boolean isDeterministic();

    /** True when the call is passed to the data source rather than evaluated in the driver. */
    boolean isPassThrough();

    Object evaluate(EvalContext context, Object[] args) throws Exception;

    default boolean isVolatile() {
        return !isDeterministic();
    }


    /** True when the driver evaluates the call itself (it is not only passed to the data source). */
    default boolean isResolved() {
        return !isPassThrough();
    }

    /** True when the call can be evaluated on each row of a table it reads (a deterministic scalar). */
    default boolean isTargetable() {
        return isScalar() && isDeterministic();
    }
}
