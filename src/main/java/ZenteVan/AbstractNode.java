package ZenteVan;

abstract class AbstractNode {
    protected DateContext parent;
    protected int index;

    protected AbstractNode(DateContext parent)
	{
        this.parent = parent;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    abstract public String getName();
    abstract public Literal getFirstOperand();
    abstract public Literal getSecondOperand();
}
