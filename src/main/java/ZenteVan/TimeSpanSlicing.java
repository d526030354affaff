/*
 * Describes a slicing mode for Restriction.TimeSpan, holding a start key and an end key, a span in
 * seconds, and left and right range bounds. addSlice sorts nodes into left and right lists by
 * matching their record name against the start or end key, then links every left node with every
 * right node. seenKeys records which expressions were already handled, relying on Expression2
 * equality. The slicer handle is simply stored for callers.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TimeSpanSlicing extends SlicingMode {
    private List<ChainedNode> leftSlices;
    private List<ChainedNode> rightSlices;
    private HashSet<Expression2> seenKeys;
    private DateTimeValue leftRange;
    private DateTimeValue rightRange;
    private String startKey;
    private String endKey;
    private ConnectionHandle2 slicer;
    private long spanSeconds;

    public TimeSpanSlicing(final String startKey, final String endKey, final long spanSeconds,
            final DateTimeValue leftRange, final DateTimeValue rightRange) {
        super(Restriction.TimeSpan);
        this.startKey = startKey;
        this.endKey = endKey;
        this.spanSeconds = spanSeconds;
        this.leftRange = leftRange;
        this.rightRange = rightRange;
        this.leftSlices = new ArrayList<ChainedNode>();
        this.rightSlices = new ArrayList<ChainedNode>();
        this.seenKeys = new HashSet<Expression2>();
    }

    @Override
    protected void checkMode(final Restriction restriction) {
        // Throws a RuntimeException for any restriction other than TimeSpan.
        if (restriction != Restriction.TimeSpan) {
            throw new RuntimeException("Slicing type should be Restriction.TimeSpan.");
        }
    }

    /**
     * A node is kept only when the side flag and the key match; a left node whose name is not the
     * start key is dropped. Every call relinks all pairs, not only those with the new node.
     * Example: two left nodes and one right node give two linked pairs each time.
     */
    void addSlice(final ChainedNode node, final boolean left) {
        if (left && StringUtil.sameText(this.getStartKey(), node.getRecord().getName())) {
            this.leftSlices.add(node);
        }
        if (!left && StringUtil.sameText(this.getEndKey(), node.getRecord().getName())) {
            this.rightSlices.add(node);
        }
        for (final ChainedNode leftNode : this.leftSlices) {
            for (final ChainedNode rightNode : this.rightSlices) {
                // In each pair, both nodes get the left node added on their left and the right
                // node added on their right.
                leftNode.addLeft(leftNode);
                leftNode.addRight(rightNode);
                rightNode.addLeft(leftNode);
                rightNode.addRight(rightNode);
            }
        }
    }

    void setSlicer(final ConnectionHandle2 slicer) {
        this.slicer = slicer;
    }

    ConnectionHandle2 getSlicer() {
        return this.slicer;
    }

    boolean hasLeft() {
        return !this.leftSlices.isEmpty();
    }

    boolean hasRight() {
        return !this.rightSlices.isEmpty();
    }

    DateTimeValue getLeftRange() {
        return this.leftRange;
    }

    DateTimeValue getRightRange() {
        return this.rightRange;
    }

    void markSeen(final Expression2 node) {
        this.seenKeys.add(node);
    }

    boolean isSeen(final Expression2 node) {
        return this.seenKeys.contains(node);
    }

    public long getSpanSeconds() {
        return this.spanSeconds;
    }

    public String getStartKey() {
        return this.startKey;
    }

    public String getEndKey() {
        return this.endKey;
    }

    @Override
    public String toString() {
        return "<SlicingMode:" + Restriction.TimeSpan + "(" + this.spanSeconds + " s, " + this.startKey + "/" + this.endKey + ")>";
    }
}
