/*
 * Gives indexed access to the inherited items, casting each one to TreeNode.
 */
package ZenteVan;

class NodeList extends ItemListBase
{
	public TreeNode getNode(int index)
	{
		return( (TreeNode)items.get( index ) );
	}
}
