package ZenteVan;

import java.util.ArrayList;

/**
 * A group of a parse tree (ParseTreeBuilder): the tokens that open and close it, its items, and
 * the nodes read in it before its first item.
 */
class TokenGroup extends TokenItem
{
	private final ArrayList<TokenItem> items = new ArrayList<TokenItem>();

	public ArrayList<TokenItem> getItems()
	{
		return items;
	}
}
