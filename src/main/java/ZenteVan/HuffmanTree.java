package ZenteVan;

import java.util.PriorityQueue;

/**
 * Huffman code of a deflate block: code lengths made from the symbol frequencies (no longer
 * than the limit), canonical codes, and the writing of symbols to the bit output.
 */
class HuffmanTree
{
	int[] frequencies;
	byte[] codeLengths;
	private int[] codes;
	private final int maxBits;
	private CompressionEngine writer;

	public HuffmanTree(int numCodes, int maxBits)
	{
		this.frequencies = new int[numCodes];
		this.codeLengths = new byte[numCodes];
		this.maxBits = maxBits;
	}

	public void attachWriter(CompressionEngine writer)
	{
		this.writer = writer;
	}

	/** Writes the code of a symbol (the codes are made from the frequencies when not yet made). */
	public void writeSymbol(int symbol)
	{
		if (codes == null)
			buildTree();
		writer.writeBits(codes[symbol], codeLengths[symbol]);
	}

	/** Makes the code lengths from the frequencies, then the canonical codes. */
	public void buildTree()
	{
		int n = frequencies.length;
		int[] freq = frequencies.clone();
		while (!makeLengths(freq))
		{
			for (int i = 0; i < n; i++)
				if (freq[i] > 0)
					freq[i] = Math.max(1, freq[i] >> 1);
		}
		int[] blCount = new int[maxBits + 1];
		for (int i = 0; i < n; i++)
			blCount[codeLengths[i]]++;
		blCount[0] = 0;
		int[] nextCode = new int[maxBits + 1];
		int code = 0;
		for (int bits = 1; bits <= maxBits; bits++)
		{
			code = (code + blCount[bits - 1]) << 1;
			nextCode[bits] = code;
		}
		codes = new int[n];
		for (int i = 0; i < n; i++)
		{
			int len = codeLengths[i];
			if (len > 0)
				codes[i] = reverse(nextCode[len]++, len);
		}
	}

	/** Huffman code lengths of the frequencies; false when one is longer than the limit. */
	private boolean makeLengths(int[] freq)
	{
		int n = freq.length;
		int[] parent = new int[2 * n];
		PriorityQueue<long[]> heap = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
		int used = 0;
		for (int i = 0; i < n; i++)
		{
			codeLengths[i] = 0;
			if (freq[i] > 0)
			{
				heap.add(new long[] { freq[i], i });
				used++;
			}
		}
		if (used == 0)
			return true;
		if (used == 1)
		{
			codeLengths[(int) heap.poll()[1]] = 1;
			return true;
		}
		int next = n;
		while (heap.size() > 1)
		{
			long[] a = heap.poll();
			long[] b = heap.poll();
			parent[(int) a[1]] = next;
			parent[(int) b[1]] = next;
			heap.add(new long[] { a[0] + b[0], next });
			next++;
		}
		int root = next - 1;
		int[] depth = new int[2 * n];
		for (int node = root - 1; node >= n; node--)
			depth[node] = depth[parent[node]] + 1;
		for (int i = 0; i < n; i++)
		{
			if (freq[i] > 0)
			{
				int len = depth[parent[i]] + 1;
				if (len > maxBits)
					return false;
				codeLengths[i] = (byte) len;
			}
		}
		return true;
	}

	private static int reverse(int code, int len)
	{
		int r = 0;
		for (int i = 0; i < len; i++)
		{
			r = (r << 1) | (code & 1);
			code >>>= 1;
		}
		return r;
	}
}
