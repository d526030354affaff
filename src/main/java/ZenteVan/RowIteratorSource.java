package ZenteVan;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator (hasNext/next) over the elements of a Cursor; SysUtil hands it out
 * for walking the keys of a map or the elements of a collection.
 */
class RowIteratorSource implements Iterator<Object>
{
	private final Cursor cursor;
	private boolean fetched;
	private boolean available;

	RowIteratorSource(Cursor cursor)
	{
		this.cursor = cursor;
	}

	@Override
	public boolean hasNext()
	{
		if (!fetched)
		{
			available = cursor.advance();
			fetched = true;
		}
		return available;
	}

	@Override
	public Object next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException();
		}
		fetched = false;
		return cursor.getCurrent();
	}
}
