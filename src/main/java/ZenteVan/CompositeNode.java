/*
 * Groups child ColumnDescriptors into a composite of kind 2 whose mode is the sum of its
 * children's modes. Children are added directly or generated as SimpleDescriptors labelled after
 * the parent, and isSameAs compares two composites child by child in order. applyAll passes the
 * same arguments to every ItemHandler held in items.
 */
package ZenteVan;

import java.util.Vector;

public class CompositeNode extends ColumnDescriptor {
    /**
     * Child descriptors in insertion order; the position sets generated labels and the order
     * isSameAs compares.
     */
    private Vector children = new Vector();
    private Vector items = new Vector();

    @Override
    public int getKind() {
        return 2;
    }

    @Override
    public int getMode() {
        // E.g. children with modes 1 and 4 give 5; no children give 0.
        int mode = 0;
        for (int i = 0; i < children.size(); i++) {
            ColumnDescriptor descriptor = (ColumnDescriptor) children.get(i);
            mode += descriptor.getMode();
        }
        return mode;
    }

    public int size() {
        return children.size();
    }

    public ColumnDescriptor getChild(int index) {
        // An index at or past the end returns null instead of throwing.
        return (index < children.size() ? (ColumnDescriptor) children.get(index) : null);
    }

    public void addChild(ColumnDescriptor child) {
        children.add(child);
    }

    public void addItem(int dimension, int id, int bufferSize, boolean rawByteData) {
        addItemWithText(dimension, id, bufferSize, rawByteData, "");
    }

    public void addItemWithText(int dimension, int id, int bufferSize, boolean rawByteData, String text) {
        // Label is the parent label, a dot and the 1-based position: a parent labelled addr with
        // two children names the next one addr.3.
        SimpleDescriptor child = new SimpleDescriptor(getLabel() + '.' + (size() + 1), dimension, id, bufferSize);
        child.setAlias(text);
        if (rawByteData) {
            // Raw byte children get precision 0.
            child.setPrecision(0);
        }
        addChild(child);
    }

    public void applyAll(RepeatingField connection, int index, String value, int insets, int scale, int digits, ErrorHandler options) {
        for (int i = 0; i < items.size(); i++) {
            ItemHandler ref = (ItemHandler) items.get(i);
            ref.apply(connection, index, value, insets, scale, digits, options);
        }
    }

    @Override
    public boolean isSameAs(ColumnDescriptor target) {
        // Any other kind fails here, before the cast below.
        if (target.getKind() != 2) {
            return false;
        }

        if (!super.isSameAs(target)) {
            return false;
        }

        CompositeNode targetDesc = (CompositeNode) target;
        Vector targetList = this.children;
        Vector sourceList = targetDesc.children;

        if (targetList == null) {
            targetList = new Vector();
        }
        if (sourceList == null) {
            sourceList = new Vector();
        }

        // Sizes must match, then each pair at the same position must share a kind and pass
        // isSameAs.
        if (targetList.size() != sourceList.size()) {
            return false;
        }

        for (int i = 0; i < targetList.size(); i++) {
            ColumnDescriptor src = (ColumnDescriptor) targetList.get(i);
            ColumnDescriptor dst = (ColumnDescriptor) sourceList.get(i);
            if ((src.getKind() != dst.getKind()) || !src.isSameAs(dst)) {
                return false;
            }
        }
        return true;
    }
}
