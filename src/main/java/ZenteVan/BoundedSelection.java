/*
 * A wildcard node (type 3, text "*") that takes its name from its first child, else its first
 * argument, else empty; toString appends its lower and upper bounds.
 */
package ZenteVan;

public class BoundedSelection extends SqlNode
{
	public BoundedSelection()
	{
		setType(3);
		setText("*");
	}
	
	@Override
	public String getName()
	{
		if (hasChild(0))
			return getChild(0).getName();
		if (getArgumentCount() > 0)
			return getArgument(0).getName();
		return "";
	}
	
	@Override
    public String toString()
    {
    	return "{ " + getName() + "[" + getLowerBound() + "," + getUpperBound() + "] }";
    }
}
