package ZenteVan;

/**
 * A growable stack of ints, backed by an array that starts with 16 slots and doubles in size when
 * full.
 */
class IntStack2 {
    private int[] elements;
    private int capacity = 16;
    private int size;

    public IntStack2()
    {
        elements = new int[16];
        size = 0;
    }

    public void clear()
    {
        size = 0;
    }

    public void push(int value)
    {
        elements[size++] = value;
        // The array grows right after a push fills its last slot, so it always has room for the
        // next push; for example, the 16th push grows it from 16 to 32.
        if ( size == capacity )
        {
            capacity *= 2;
            int[] new_elements = new int[capacity];
            System.arraycopy(elements, 0, new_elements, 0 , size);
            elements = new_elements;
        }
    }

    public int pop()
    {
        return elements[--size];
    }

    public int peek()
    {
        return elements[size - 1];
    }

    public int getSize()
    {
        return size;
    }
};
