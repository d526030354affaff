/*
 * Fluent builder for Option objects. The with methods set fields and return the builder, and build
 * or buildOption creates the Option, copies the fields into it, and then resets the builder for
 * reuse. required has no setter, so it stays false. A fresh builder starts with argName null, and
 * argName becomes "arg" only after the first build resets it.
 */
package ZenteVan;

public class OptionBuilder {

    private void reset() {
        longName = null;
        argName = "arg";
        name = null;
        required = false;
        argCount = -1;
        optionalArg = false;
    }

    public OptionBuilder withName(String argName) {
        name = argName;
        return this;
    }

    /**
     * Both withArgs and withOptionalArg set argCount to 1, and withOptionalArg also marks the
     * argument optional.
     */
    public OptionBuilder withArgs() {
        argCount = 1;
        return this;
    }

    public OptionBuilder withArgName(String argName) {
        this.argName = argName;
        return this;
    }

    public OptionBuilder withOptionalArg() {
        argCount = 1;
        optionalArg = true;
        return this;
    }

    public OptionBuilder withLongName(String longName) {
        this.longName = longName;
        return this;
    }

    /**
     * build requires a name and passes a null type. buildOption fails only when both type and name
     * are null or empty.
     */
    public Option build() throws SqlException {
        if (name == null) {
            throw new SqlException("OptionBuilder", OptionErrors.NO_NAME);
        }
        return buildOption(null);
    }

    public Option buildOption(String type) throws SqlException {
        if (StringUtil.isNullOrEmpty(type) && StringUtil.isNullOrEmpty(name)) {
            throw new SqlException("OptionBuilder", OptionErrors.NO_NAME_OR_TYPE);
        }

        Option option = null;

        Option result;
        try {
            option = new Option(type, longName);
            option.setName(name);
            option.setRequired(required);
            option.setOptionalArg(optionalArg);
            option.setArgCount(argCount);
            option.setArgName(argName);
            result = option;
        }

        finally {
            // Resetting in finally clears the settings even when creating the Option throws, so
            // they never carry into the next build.
            reset();
        }

        return result;
    }

    private String longName;
    private String argName;
    private String name;
    private boolean required;
    private int argCount = -1;
    private boolean optionalArg;

}
