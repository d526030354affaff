/*
 * Keeps ints in last-in, first-out order in an array that doubles when a push finds it full. clear
 * only resets the count.
 */
package ZenteVan;

public class IntStack
{
	private int[] data;
	private int capacity;
	private int size;

	public IntStack()
	{
		this(64 /* default size */);
	}

	public IntStack(int initialSize)
	{
		// size the storage
		data = new int[initialSize];
		capacity = initialSize;
		size = 0;
	}

	private void grow()
	{
		// double size
		int[] tmp = new int[capacity * 2];
		// Only the live elements are copied, into an array twice the old capacity, so 64 becomes
		// 128.
		System.arraycopy(data, 0, tmp, 0, size);
		data = tmp;
		capacity *= 2;
	}

	public void push(int val)
	{
		if (size == capacity)
			grow();

		data[size++] = val;
	}

	public int pop()
	{
		// Nothing checks for an empty stack, so callers test isEmpty first or get an array index
		// exception.
		return data[--size];
	}

	public int peek()
	{
		return data[size - 1];
	}

	public int getSize()
	{
		return size;
	}

	public boolean isEmpty()
	{
		return size == 0;
	}

	public void clear()
	{
		size = 0;
	}
}
