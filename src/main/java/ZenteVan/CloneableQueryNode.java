/*
 * Command node that names one table, taken from a validated expression node, by catalog, schema
 * and name. It serializes that table handle and clones through the superclass copy.
 */
package ZenteVan;

final class CloneableQueryNode extends Command2 {
    public CloneableQueryNode(NodeRef node, AbstractExpressionVisitor visitor) throws Exception {
        super(visitor);
        node.validate();
        ConnectionHandle2 table = ExpressionUtil.tableOf(node);
        // Only catalog, schema and name are passed to the builder, so any other property of the
        // node's table is not carried into the handle.
        this.session = ConnectionHandle2.builder(table.getCatalog(), table.getSchema(), table.getName()).build();
        this.handle = this.session.getName();
    }

    private CloneableQueryNode() {
        super(null);
    }

    @Override
    public void serializeTo(Serializer out) throws Exception {
        out.write(this.session);
    }

    @Override
    public Object clone() {
        // The private constructor passes a null visitor; the copy's state comes from copyFrom.
        CloneableQueryNode copy = new CloneableQueryNode();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(Command2 source) {
        super.copyFrom(source);
    }
}
