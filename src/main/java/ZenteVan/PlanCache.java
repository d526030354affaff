package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What the run of a plan tree gathers: the tables (connection handles) each level of the tree
 * involves, the root at level 0, and whether the run is complete.
 */
class PlanCache
{
	private final Hashtable<Integer, List<ConnectionHandle2>> levels = new Hashtable<Integer, List<ConnectionHandle2>>();

	private boolean complete;

	/** Adds the tables a node at this level involves. */
	public synchronized void addLevel(int level, List<ConnectionHandle2> handles)
	{
		List<ConnectionHandle2> list = levels.get(level);
		if (list == null)
		{
			list = new ArrayList<ConnectionHandle2>();
			levels.put(level, list);
		}
		if (handles != null)
			list.addAll(handles);
	}

	/** The tables the nodes at this level involve (empty when none). */
	public synchronized List<ConnectionHandle2> getHandles(int level)
	{
		List<ConnectionHandle2> list = levels.get(level);
		return list == null ? new ArrayList<ConnectionHandle2>() : list;
	}

	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	public boolean isComplete()
	{
		return complete;
	}
}
