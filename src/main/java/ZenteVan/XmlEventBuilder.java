/*
 * Builds ParseTreeBuilder items from token events. beginItem opens a current item, the add methods
 * attach tokens or node records to it, and endItem sets its suffix, stores it and clears it. Every
 * add and endItem must follow a beginItem, or current is null. Finished items are kept in the
 * order they end.
 */
package ZenteVan;

import java.util.ArrayList;

/**
 * Collects items built from XML stream event tokens.
 */
class XmlEventBuilder {
    private ArrayList<ParseTreeBuilder> items = new ArrayList<>();
    private ParseTreeBuilder current;

    public void beginItem(Token s) {
        current = new ParseTreeBuilder();
        current.setPrefix(s);
    }

    public void endItem(Token s) {
        current.setSuffix(s);
        items.add(current);
        current = null;
    }

    public void addKey(Token s) {
        current.addToGroupHead(s);
    }

    public void addValue(Token s) {
        current.addToGroupTail(s);
    }

    public void addAttr(Token s) {
        current.addToNodeHead(s);
    }

    public void addText(Token s) {
        current.addToNodeTail(s);
    }

    /**
     * Packs one node's kind, names, depth, value and source position into a ParseNode and appends
     * it to the current item.
     */
    public void addRecord(int kind,
                          String name,
                          int depth,
                          String prefix,
                          String namespace,
                          String localName,
                          String value,
                          int line,
                          int column,
                          int offset) {
        ParseNode rec = new ParseNode();
        rec.kind = kind;
        rec.name = name;
        rec.depth = depth;
        rec.prefix = prefix;
        rec.namespace = namespace;
        rec.localName = localName;
        rec.value = value;
        rec.line = line;
        rec.offset = offset;
        rec.column = column;
        current.addNode(rec);
    }
}
