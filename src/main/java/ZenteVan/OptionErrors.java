package ZenteVan;

/**
 * Messages of the errors OptionBuilder raises.
 */
final class OptionErrors {

    public static final String NO_NAME = "The option must have a name.";

    public static final String NO_NAME_OR_TYPE = "The option must have a name or a type.";

    private OptionErrors() {
    }
}
