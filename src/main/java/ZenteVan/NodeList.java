package ZenteVan;

class NodeList extends ObjectList
{
	public TreeNode getNode(int index)
	{
		return( (TreeNode)items.get( index ) );
	}
}
