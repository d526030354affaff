package ZenteVan;

///  Describes a column by ordinal, label and aliases.
class ColumnSpec2 
{
    /**
     * -1 means no ordinal. Label and aliases start empty rather than null.
     */
    public int ordinal = -1;
    public String label = "";
    public String[] aliases = new String[0];
}
