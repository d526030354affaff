/*
 * Builds a tree of Segment objects from a stream of nested element open and close events, with one
 * EdiStateMachine per open element. The caller calls next with each element tag on the current
 * machine. next returns a child whose state is picked from the parent's state and the tag. On
 * close, the caller calls finish, which pushes the child's node, field, value or delimiters up
 * into its parent or grandparent and returns the parent. Child machines are recycled through a
 * stack held by the root machine, so init must run on the root before the first next.
 */
package ZenteVan;

import java.util.Vector;

class EdiStateMachine {

    /**
     * Position in the grammar: next reads it to choose the child's state, and finish reads it to
     * choose what to hand upward; a tag that matches no case leaves the child at 0.
     */
    private int state;
    /**
     * Machine whose next created this one; finish returns it and writes results into it, or into
     * its own parent for states 28, 30 and 31.
     */
    private EdiStateMachine parent;
    /**
     * acquire and release use only the root's pool; every child copies this reference from its
     * parent in next.
     */
    private EdiStateMachine root;
    private Segment node;
    private RepeatingField element;
    private Component composite;
    /**
     * Stack of reset machines; only init allocates it, so it is non-null only on a machine that
     * init was called on.
     */
    private Vector pool;
    private EdiXmlWriter writer;

    public String tag;
    /**
     * Text of the element; finish reads it in states 3, 4, 9, 14, 18, 19, 23, 27 and 30, so it
     * must be assigned before finish.
     */
    public String value;
    /**
     * Result slot where finished Segments land: children in states 1, 2, 7, 8, 12, 13 and 17 write
     * it on their parent, and state 28 writes it on its grandparent.
     */
    public Segment document;
    /**
     * Delimiters parsed from the delimiters element of an interchange meta block, set on the
     * parent by finish in state 4.
     */
    public DelimiterSet una;

    public EdiStateMachine() {
        state = 0;
        parent = null;
        root = null;
        node = null;
        element = null;
        composite = null;
        pool = null;
        writer = null;
        tag = "";
        value = "";
        document = null;
        una = null;
    }

    /**
     * Call on the root machine: it creates the pool that acquire and release reach through root,
     * and sets the writer that next copies to every child.
     */
    public void init(EdiStateMachine root, EdiXmlWriter writer) {
        this.root = root;
        this.pool = new Vector();
        this.writer = writer;
    }

    /**
     * Clears parse data so a pooled machine restarts at state 0; parent, root and writer are kept
     * because next overwrites them on reuse.
     */
    private EdiStateMachine reset() {
        // clear out data members
        state = 0;
        node = null;
        element = null;
        composite = null;
        tag = "";
        value = "";
        document = null;
        una = null;

        // return self-reference
        return this;
    }

    /**
     * Pops from the end of the root's pool, so the last machine released is reused first; returns
     * null when the pool is empty so next allocates a fresh machine.
     */
    private EdiStateMachine acquire() {
        if (root.pool.size() > 0) {
            int index = root.pool.size() - 1;
            EdiStateMachine sm = (EdiStateMachine)root.pool.get(index);
            root.pool.removeElementAt(index);
            return sm;
        }
        return null;
    }

    private void release(EdiStateMachine machine) {
        root.pool.add(machine.reset());
    }

    /**
     * Example: under a state 16 machine, an element with an empty tag yields a state 17 child with
     * a new Segment. If that child's type element finishes with value Loop, the state 17 machine
     * becomes 21. Its next children then get state 22, and each of their empty-tag children is
     * again a new state 17 segment.
     */
    public EdiStateMachine next(String elementTag) {
        // create a new child element and link up the hierarchy
        EdiStateMachine child = acquire();
        if (child == null) {
            child = new EdiStateMachine();
        }
        child.tag = elementTag;
        child.root = root;
        child.parent = this;
        child.writer = writer;

        // process new element
        switch (state) {
            case 0:
                child.state = 1;
                break;

            // At the interchange level, a meta element opens a header Segment (2) and group, set
            // and segment tags open containers. Any other interchange segment name opens a state
            // 28 Segment named /Interchange that finish hands to the grandparent.
            case 1:
                if (elementTag.equals(writer.metaTag)) {
                    child.state = 2;
                    child.node = new Segment();
                }
                else if (elementTag.equals(writer.functionalGroupTag)) {
                    child.state = 6;
                }
                else if (elementTag.equals(writer.transactionSetTag)) {
                    child.state = 11;
                }
                else if (elementTag.equals(writer.segmentTag)) {
                    child.state = 16;
                }
                else if (writer.getParent().isInterchangeSegment(elementTag)) {
                    child.state = 28;
                    child.node = new Segment();
                    child.node.setName("/Interchange");
                }
                break;

            // Inside a meta block, type names the segment, delimiters carries the UNA text, and
            // any other tag becomes a field named after the tag.
            case 2:
                if (elementTag.equals(writer.typeTag)) {
                    child.state = 3;
                }
                else if (elementTag.equals(writer.delimitersTag)) {
                    child.state = 4;
                }
                else {
                    child.state = 5;
                    child.element = new RepeatingField();
                    child.element.setName(elementTag);
                }
                break;

            // Groups and transaction sets wrap each entry in an element with an empty tag; only
            // that empty tag advances to 7 or 12, and any other tag leaves the child at 0.
            case 6:
                if (elementTag.length() == 0) {
                    child.state = 7;
                }
                break;

            case 7:
                if (elementTag.equals(writer.metaTag)) {
                    child.state = 8;
                    child.node = new Segment();
                }
                else if (elementTag.equals(writer.transactionSetTag)) {
                    child.state = 11;
                }
                else if (writer.getParent().isFunctionalGroupSegment(elementTag)) {
                    child.state = 28;
                    child.node = new Segment();
                    child.node.setName("/FunctionalGroup");
                }
                break;

            case 8:
                if (elementTag.equals(writer.typeTag)) {
                    child.state = 9;
                }
                else {
                    child.state = 10;
                    child.element = new RepeatingField();
                    child.element.setName(elementTag);
                }
                break;

            case 11:
                if (elementTag.length() == 0) {
                    child.state = 12;
                }
                break;

            case 12:
                if (elementTag.equals(writer.metaTag)) {
                    child.state = 13;
                    child.node = new Segment();
                }
                else if (elementTag.equals(writer.segmentTag)) {
                    child.state = 16;
                }
                else if (writer.getParent().isTransactionSetSegment(elementTag)) {
                    child.state = 28;
                    child.node = new Segment();
                    child.node.setName("/TransactionSet");
                }
                break;

            case 13:
                if (elementTag.equals(writer.typeTag)) {
                    child.state = 14;
                }
                else {
                    child.state = 15;
                    child.element = new RepeatingField();
                    child.element.setName(elementTag);
                }
                break;

            case 16:
            case 22:
                if (elementTag.length() == 0) {
                    child.state = 17;
                    child.node = new Segment();
                }
                break;

            // Shared by plain segments and state 28 segments: type may turn the segment into a
            // loop (18), name sets its name (19), and other tags become fields (20); desc children
            // stay at state 0.
            case 17:
            case 28:
                if (elementTag.equals(writer.typeTag)) {
                    child.state = 18;
                }
                else if (elementTag.equals(writer.descTag)) {
                    // do nothing
                }
                else if (elementTag.equals(writer.nameTag)) {
                    child.state = 19;
                }
                else {
                    child.state = 20;
                    child.element = new RepeatingField();
                    child.element.setName(elementTag);
                }
                break;

            case 21:
                child.state = 22;
                break;

            // Reached only after finish in state 24 switches a field to 25; its non-desc children
            // then become named Components.
            case 25:
                if (elementTag.equals(writer.descTag)) {
                    // do nothing
                }
                else {
                    child.composite = new Component();
                    child.composite.setName(elementTag);
                    child.state = 26;
                }
                break;

            // Field children: value sets the current value, type makes the field hold components,
            // and an empty tag opens one repeat (29).
            case 5:
            case 10:
            case 15:
            case 20:
                if (elementTag.equals(writer.typeTag)) {
                    child.state = 24;
                }
                else if (elementTag.equals(writer.valueTag)) {
                    child.state = 23;
                }
                else if (elementTag.equals(writer.descTag)) {
                    // do nothing
                }
                else if (elementTag.equals("")) {
                    child.state = 29;
                }
                break;

            case 26:
                if (elementTag.equals(writer.valueTag)) {
                    child.state = 27;
                }
                break;

            // Inside a repeat, value writes to the field two levels up through finish in state 30,
            // and type switches that field to state 32.
            case 29:
                if (elementTag.equals(writer.typeTag)) {
                    child.state = 31;
                }
                else if (elementTag.equals(writer.valueTag)) {
                    child.state = 30;
                }
                else if (elementTag.equals(writer.descTag)) {
                    // do nothing
                }
                break;

            default:
                break;
        }

        return child;
    }

    public EdiStateMachine finish() {
        switch (state) {
            case 1:
                if (parent.document == null) {
                    parent.document = newInterchangeDoc();
                }
                break;

            case 2:
                parent.document = node;
                break;

            case 3:
                ignoreSegment("Interchange");
                parent.node.setName(value);
                break;

            case 4:
                String unaSegment = "UNA" + value;
                // UNA plus the supplied text must be at least 8 characters, so a value of 5 or
                // more characters is parsed; a shorter value is ignored and parent.una stays as it
                // was.
                if (unaSegment.length() >= 8) {
                    DelimiterSet delimiters = new DelimiterSet();
                    UnaParser.parse(unaSegment, delimiters, true);
                    parent.una = delimiters;
                }
                break;

            case 5:
            case 10:
            case 15:
            case 20:
            case 25:
            {
                // need to remove empty repeat?
                if (element.getRepeatCount() > 1) {
                    element.removeRepeat();
                }
                parent.node.addField(element);
                break;
            }

            case 7:
                if (parent.document == null) {
                    parent.document = newFunctionalGroupDoc();
                }
                break;

            case 8:
                parent.document = node;
                break;

            case 9:
                ignoreSegment("FunctionalGroup");
                parent.node.setName(value);
                break;

            case 12:
                if (parent.document == null) {
                    parent.document = newTransactionSetDoc();
                }
                break;

            case 13:
                parent.document = node;
                break;

            case 14:
                ignoreSegment("TransactionSet");
                parent.node.setName(value);
                break;

            // The finished segment becomes the document of the state 16 or 22 container that
            // opened it.
            case 17:
                parent.document = node;
                break;

            // A type of Loop turns the enclosing segment machine into a loop container (21) and
            // drops its Segment; any other type leaves that machine unchanged.
            case 18:
                if (value.equals("Loop")) {
                    parent.node = null;
                    parent.state = 21;
                }
                else {
                    ignoreSegment("Segment");
                }
                break;

            case 19:
                parent.node.setName(value);
                break;

            case 23:
                parent.element.setCurrentValue(value);
                break;

            // Switches the enclosing field to state 25 so its later children become components;
            // the shared 25 case still attaches the field when it finishes.
            case 24:
                ignoreSegment("Composite");
                parent.state = 25;
                break;

            case 26:
                parent.element.addComponent(composite);
                break;

            case 27:
                parent.composite.setValue(value);
                break;

            // The parent is the interchange, group or set level machine, so the segment is stored
            // one level above it.
            case 28:
                parent.parent.document = node;
                break;

            case 29:
                parent.element.addRepeat();
                break;

            case 30:
                parent.parent.element.setCurrentValue(value);
                break;

            // Marks the field two levels up as 32, whose finish attaches it without the repeat
            // trimming of the shared field case.
            case 31:
                ignoreSegment("Composite");
                parent.parent.state = 32;
                break;

            case 32:
                parent.node.addField(element);
                break;

            default:
                break;
        }

        // release resources and return parent node
        release(this);
        return parent;
    }

    private void ignoreSegment(String segmentName) {
        // no-op
    }

    /**
     * These three factories give a level a named placeholder Segment when neither a meta block nor
     * a segment has filled its document.
     */
    private Segment newTransactionSetDoc() {
        Segment newDoc = new Segment();
        newDoc.setName("/TransactionSet");
        return newDoc;
    }

    private Segment newFunctionalGroupDoc() {
        Segment newDoc = new Segment();
        newDoc.setName("/FunctionalGroup");
        return newDoc;
    }

    private Segment newInterchangeDoc() {
        Segment newDoc = new Segment();
        newDoc.setName("/Interchange");
        return newDoc;
    }
}
