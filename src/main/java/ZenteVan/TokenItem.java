package ZenteVan;

import java.util.ArrayList;

/**
 * An item of a parse-tree group (ParseTreeBuilder): the tokens that open it (head), the tokens
 * that close it (tail), and the nodes read inside it.
 */
class TokenItem
{
	private final ArrayList<Token> head = new ArrayList<Token>();
	private final ArrayList<Token> tail = new ArrayList<Token>();
	private final ArrayList<ParseNode> nodes = new ArrayList<ParseNode>();

	public void addHead(Token token)
	{
		head.add(token);
	}

	public void addTail(Token token)
	{
		tail.add(token);
	}

	public void addNode(ParseNode node)
	{
		nodes.add(node);
	}
}
