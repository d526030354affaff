package ZenteVan;

/**
 * A node of an EDI document schema: a transaction set (node type 0, a SchemaElement), a loop
 * or a segment, with its name, description and the node it is part of.
 */
public class SchemaNode {
    private final int nodeType;
    private final String name;
    private final String description;
    private final SchemaNode parent;

    public SchemaNode(int nodeType, String name, String description, SchemaNode parent) {
        this.nodeType = nodeType;
        this.name = name;
        this.description = description;
        this.parent = parent;
    }

    /** 0 for a transaction set, other values for the nodes inside one. */
    public int getNodeType() {
        return nodeType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public SchemaNode getParent() {
        return parent;
    }
}
