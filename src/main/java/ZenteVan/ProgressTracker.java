/*
 * Passes flag and progress updates on to the scan object given to the constructor when that object
 * is a TrackerListener, and drops them otherwise. It also gives the base class a new TrackerState
 * and TrackerResult on each request. The column, row and cell buffers are created again only when
 * found null.
 */
package ZenteVan;

import java.util.Vector;

public class ProgressTracker extends TrackerBase<TrackerEntry, TrackerState, TrackerResult>
{
    /**
     * Created up front, so the getters below rebuild a buffer only if the field has become null.
     */
    private Vector columnBuffer = new Vector();
    private Vector rowBuffer = new Vector();
    private Vector cellBuffer = new Vector();

    @Override
    protected TrackerState createState()
    {
        // Each call builds a new object; nothing is cached here.
        return  new TrackerState();
    }

    @Override
    protected TrackerResult createResult()
    {
        return   new TrackerResult();
    }

    @Override
    protected Vector getColumnBuffer()
    {
        if (columnBuffer == null)
        {
            columnBuffer = new Vector();
        }

        return columnBuffer;
    }

    @Override
    protected Vector getRowBuffer()
    {
        if (rowBuffer == null)
        {
            rowBuffer = new Vector();
        }

        return rowBuffer;
    }

    @Override
    protected Vector getCellBuffer()
    {
        if (cellBuffer == null)
        {
            cellBuffer = new Vector();
        }

        return cellBuffer;
    }

    /**
     * Set only in the constructor; while it is null, both update methods do nothing.
     */
    private TrackerListener listener = null;

    /**
     * Constructor; the source also receives the forwarded events when it is a listener.
     */
    public ProgressTracker(final Object tableScan,
                           final Object info)
    {
        super(tableScan, info, 0);

        // instanceof is false for null, so a null scan leaves no listener.
        if (tableScan instanceof TrackerListener)
        {
            listener = (TrackerListener)tableScan;
        }
    }


    @Override
    public void updateFlags(
            final int startIndex,
            final int data,
            final boolean[] genericValue)
    {
        if (listener != null)
        {
            // All arguments are forwarded unchanged, and nothing else is done with them here.
            listener.updateFlags(startIndex, data, genericValue);
        }
    }

    @Override
      public void updateProgress(
            final int row,
            final String column,
            final String property,
            final long value,
            final String name,
            final String id,
            final String described)
    {
        if (listener != null)
        {
            listener.updateProgress(row, column, property, value, name, id, described);
        }
    }
}
