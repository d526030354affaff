/*
 * Deep-copies a composite statement by cloning each child node, then copies the remaining command
 * state through copyFrom.
 */
package ZenteVan;

class ExpressionListCopy extends CompositeStatement {

    @Override
    public Object clone() {
        ExpressionListCopy copy = new ExpressionListCopy();

        for (RootNode node : this.getChildren()) {
            copy.addChild((RootNode) node.clone());
        }

        copy.copyFrom((Command2) this);
        return copy;
    }
}
