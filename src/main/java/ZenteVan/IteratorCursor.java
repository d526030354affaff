/*
 * Exposes a java.util.Iterator as a Cursor: advance moves to the next element and getCurrent
 * returns it.
 */
package ZenteVan;

import java.util.Iterator;

class IteratorCursor implements Cursor
{
	private Iterator iterator;
	private Object currentValue;

	IteratorCursor(Iterator iterator)
	{
		this.iterator = null;
		currentValue = null;
		this.iterator = iterator;
	}

	@Override
	public boolean advance()
	{
		if(!iterator.hasNext())
		{
			return false;
		} else
		{
			// getCurrent keeps returning this value after advance reports false.
			currentValue = iterator.next();
			return true;
		}
	}

	@Override
	public Object getCurrent()
	{
		return currentValue;
	}
}
