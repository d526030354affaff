package ZenteVan;

/**
 * A command-line style option built by OptionBuilder: its type and long name,
 * short name, whether it is required, and its argument (count, name, optional).
 */
public class Option {

    private final String type;
    private final String longName;
    private String name;
    private boolean required;
    private boolean optionalArg;
    private int argCount = -1;
    private String argName;

    public Option(String type, String longName) {
        this.type = type;
        this.longName = longName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setOptionalArg(boolean optionalArg) {
        this.optionalArg = optionalArg;
    }

    public void setArgCount(int argCount) {
        this.argCount = argCount;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }
}
