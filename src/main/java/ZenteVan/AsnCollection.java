package ZenteVan;

import java.util.Vector;

/** Codec of a SEQUENCE OF (or SET OF): each part is made by createEntry, decoded, and kept in items. */
abstract class AsnCollection extends BlockCipher2
{
	public Vector items = new Vector();
	private BlockCipher2 current = null;

	protected abstract BlockCipher2 createEntry();

	public int size()
	{
		return items.size();
	}

	public Object get(int index)
	{
		return items.get(index);
	}

	@Override
	protected int decodeBody(byte[] data, int pos)
	{
		while (true)
		{
			if (current == null)
			{
				if (indefiniteLength)
				{
					if (pos + 1 >= data.length)
						return pos;
					if (data[pos] == 0 && data[pos + 1] == 0)
						return decodeEnd(data, pos);
				}
				else if (contentRead(pos) >= length)
				{
					return decodeEnd(data, pos);
				}
				if (pos >= data.length)
					return pos;
				current = createEntry();
			}
			pos = current.decode(data, pos);
			if (!current.complete)
				return pos;
			items.add(current);
			current = null;
		}
	}

	@Override
	public void encode(AsnWriter writer)
	{
		AsnWriter inner = new AsnWriter();
		for (int i = 0; i < items.size(); i++)
			((BlockCipher2) items.get(i)).encode(inner);
		inner.wrap(tag);
		writer.write(inner.toByteArray());
	}
}
