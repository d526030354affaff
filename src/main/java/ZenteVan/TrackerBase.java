package ZenteVan;

import java.util.Vector;

/**
 * Base of a tracker component: it keeps the source it reads for, the source's info and its kind,
 * makes its state (S) and result (R) by the subclass's factories and buffers the columns, rows and
 * cells (entries E) in the subclass's vectors; it receives the flag and progress events
 * (TrackerListener), which a subclass passes on (ProgressTracker).
 */
public abstract class TrackerBase<E, S, R> implements TrackerListener
{
	protected Object source;
	protected Object info;
	protected int kind;
	protected S state;
	protected R result;

	protected TrackerBase(final Object source, final Object info, final int kind)
	{
		this.source = source;
		this.info = info;
		this.kind = kind;
		reset();
	}

	/** Starts over: a new state and result, the buffers emptied. */
	public void reset()
	{
		state = createState();
		result = createResult();
		getColumnBuffer().clear();
		getRowBuffer().clear();
		getCellBuffer().clear();
	}

	protected abstract S createState();

	protected abstract R createResult();

	protected abstract Vector getColumnBuffer();

	protected abstract Vector getRowBuffer();

	protected abstract Vector getCellBuffer();
}
