/*
 * Tracks a byte total, mode, flags and input and output counts, plus nine ByteQueue buffers; reset
 * zeroes the counters and empties every buffer, and the constructor runs reset.
 */
package ZenteVan;

public class CodecState implements Cloneable
{

    private long totalBytes;

    private int mode;

    private int flags;

    private long inCount;

    private long outCount;

    private ByteQueue literalTree = new ByteQueue();

    private ByteQueue distanceTree = new ByteQueue();

    private ByteQueue lengthTree = new ByteQueue();

    private ByteQueue codeTree = new ByteQueue();

    private ByteQueue offsetTree = new ByteQueue();

    private ByteQueue bitTree = new ByteQueue();

    private ByteQueue matchTree = new ByteQueue();

    private ByteQueue pairTree = new ByteQueue();

    private ByteQueue tailTree = new ByteQueue();

    public CodecState()
    {
        reset();
    }

    public void reset()
    {
        totalBytes = 0;
        mode = 0;
        flags = 0;
        inCount = 0;
        outCount = 0;

        literalTree.clear();
        distanceTree.clear();
        lengthTree.clear();
        codeTree.clear();
        offsetTree.clear();
        bitTree.clear();
        matchTree.clear();
        pairTree.clear();
        tailTree.clear();
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies fields one by one, so a clone shares the same nine ByteQueue objects
        // with the original, and a reset on either one empties the buffers for both.
        Object copy = super.clone();

        return copy;
    }
}
