package ZenteVan;

import java.util.HashMap;
import java.util.Map;

/**
 * The schema of a transaction set (node type 0): finds the schema node of each of its
 * segments by the segment's tag.
 */
public class SchemaElement extends SchemaNode {
    private final Map<String, SchemaNode> nodes = new HashMap<String, SchemaNode>();

    public SchemaElement(String name, String description) {
        super(0, name, description, null);
    }

    /** Adds a node of this transaction set, found afterwards by its name. */
    public void addNode(SchemaNode node) {
        nodes.put(node.getName(), node);
    }

    /** The node of the given segment tag, or null when the transaction set has none. */
    public SchemaNode lookupNode(String name) {
        return name == null ? null : nodes.get(name);
    }
}
