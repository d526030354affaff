/*
 * Takes exactly two arguments and converts the first by delegating to a shared
 * ConversionFormatter, passing the second along with fixed "1" and "0" parameters; any other count
 * raises an error.
 */
package ZenteVan;

public class ConvertFunction extends BaseFormatter implements FormatterFunction {
    private static final ConversionFormatter converter = new ConversionFormatter();

    @Override
    public String evaluate(String[] args) throws SqlException {
        if (args.length != 2) {
            throw ErrorMessages2.formatWithType(StringUtil.nameOf(this), "Two parameters are required.", new Object[0]);
        } else {
            return converter.evaluate(args[0], new String[]{args[1], "1", "0"});
        }
    }
}
