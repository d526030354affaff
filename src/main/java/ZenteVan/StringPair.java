package ZenteVan;

public class StringPair extends BaseDelimiterSet {
    private String first;
    private String second;

    /**
     * Both values start empty and, with no setters, never become null.
     */
    public StringPair() {
        this.first = "";
        this.second = "";
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }
}
