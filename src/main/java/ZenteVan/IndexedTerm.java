/*
 * A composite statement node tagged with an integer index; clone keeps the index, deep-clones each
 * child in order, then copies remaining state through copyFrom.
 */
package ZenteVan;

class IndexedTerm extends CompositeStatement {
    private int index;

    public IndexedTerm(int index) {
        this.index = index;
    }

    @Override
    public Object clone() {
        IndexedTerm copy = new IndexedTerm(index);
        for (RootNode node : getChildren()) {
            copy.addChild((RootNode) node.clone());
        }
        copy.copyFrom((Command2) this);
        return copy;
    }

    public int getIndex() {
        return index;
    }
}
