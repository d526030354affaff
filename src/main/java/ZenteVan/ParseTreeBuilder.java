/*
 * Builds a parse tree from tokens and parse nodes fed in by a caller. Tokens go into an ordered
 * list of groups, and each group holds items. Every call appends to the newest group or to that
 * group's newest item, creating a group when none exists. Nodes added before any group go into
 * leadingNodes. Every node is also recorded in allNodes in insertion order.
 */
package ZenteVan;

import java.util.ArrayList;

class ParseTreeBuilder {
    private Token     prefix        = null;
    private Token     suffix        = null;
    private ArrayList<TokenGroup> groups;
    private ArrayList<ParseNode> leadingNodes; // Nodes before first group
    private ArrayList<ParseNode> allNodes;

    public ParseTreeBuilder() {
        groups = new ArrayList<>();
        leadingNodes = new ArrayList<>();
        allNodes = new ArrayList<>();
    }

    public void setPrefix(Token token) {
        prefix = token;
    }

    public void setSuffix(Token token) {
        suffix = token;
    }

    /**
     * Always opens a fresh group, so each head token starts a new group.
     */
    public void addToGroupHead(Token token) {
        newGroup().addHead(token);
    }

    /**
     * Appends to the newest group; with no groups yet, currentGroup creates one first.
     */
    public void addToGroupTail(Token token) {
        currentGroup().addTail(token);
    }

    /**
     * Starts a new item in the current group and puts the token at its head.
     */
    public void addToNodeHead(Token token) {
        newItemInCurrentGroup().addHead(token);
    }

    /**
     * Expects an earlier addToNodeHead in the current group, because lastItemOfCurrentGroup
     * returns null for a group with no items.
     */
    public void addToNodeTail(Token token) {
        lastItemOfCurrentGroup().addTail(token);
    }

    public void addNode(ParseNode node) {
        // Nodes go to the deepest open level: leading, then the group, then the group's last item.
        if (groups.size() == 0) {
            // There is no "previous group" so this must be a leading node
            leadingNodes.add(node);
        } else {
            // Attach node to the current group
            if (currentGroup().getItems().size() == 0) {
                // If the group has no items yet, put at the group level
                currentGroup().addNode(node);
            } else {
                // else attach to the group's last item
                lastItemOfCurrentGroup().addNode(node);
            }
        }

        allNodes.add(node);
    }

    /**
     * Creates the first group lazily, so callers never see an empty group list.
     */
    private TokenGroup currentGroup()
    {
        if (groups.size() == 0)
        {
            return newGroup();
        }
        return groups.get(groups.size() - 1);
    }

    private TokenGroup newGroup()
    {
        groups.add(new TokenGroup());
        return groups.get(groups.size() - 1);
    }

    private TokenItem lastItemOfCurrentGroup() {
        ArrayList<TokenItem> tokens = currentGroup().getItems();

        if (tokens.size() == 0)
            return null;
        else
            return tokens.get(tokens.size() - 1);
    }

    private TokenItem newItemInCurrentGroup()
    {
        ArrayList<TokenItem> tokens = currentGroup().getItems();
        tokens.add(new TokenItem());
        return tokens.get(tokens.size() - 1);
    }
}
