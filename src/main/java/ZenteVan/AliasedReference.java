/*
 * Makes a copy of an existing SchemaRefNode with the same dialect, operands and operator text, and
 * adds an alias label and a boolean flag to it.
 */
package ZenteVan;

class AliasedReference extends SchemaRefNode
{
    private String label;
    private boolean flag;

    public AliasedReference(final SchemaRefNode baseNode, final String alias, final boolean hasDefault)
    {
        super(baseNode.getDialect(), baseNode.getLeft(), baseNode.getOperatorText(), baseNode.getRight());
        // Copies the rest of the base node's state once the operands are set.
        copyFrom((Command2)baseNode);

        this.label = alias;
        this.flag = hasDefault;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isFlag()
    {
        return flag;
    }

}
