/*
 * Run-length encodes a Huffman tree's code lengths in the DEFLATE style. Token 16 repeats the
 * previous length 3-6 times, 17 and 18 encode zero runs of 3-10 and 11-138, and other tokens are
 * literal lengths. encodeRuns must run first; countFrequencies then adds token counts to the
 * bit-length tree, and writeTo emits each token with its extra bits.
 */
package ZenteVan;

class RunLengthEncoder extends HuffmanTree {
	byte[] tokens;
	int[] extra_bits;
	int[] extra_lbits;
	int tokenCount =0 ;


	public RunLengthEncoder(int numCodes, int maxSymbols) {
		super(numCodes, maxSymbols);
		this.tokenCount = 0;
	}

	private int countRunLength(int len, int start, int maxCount) {
		int count = 0;
		while (start < codeLengths.length && count < maxCount && codeLengths[ start++] == len) {
			count++;
		}
		return count;
	}

	public void encodeRuns() {
		int i = 0;
		tokens = new byte[codeLengths.length];
		extra_bits = new int[codeLengths.length];
		extra_lbits = new int[codeLengths.length];

		while (i < codeLengths.length) {
			if(codeLengths[i] == 0) {
				// A zero run reaching the end of the array emits nothing, except a single 0 token
				// when no token has been written yet. For example, [5,5,0,0,0] stops at index 2.
				int runLengthZeros = (int)countRunLength(0, i+1, 137) + 1;

				if(i + runLengthZeros == codeLengths.length) {
					if(tokenCount == 0) {
						tokens[tokenCount++] = 0;
					}
					break;
				}
				else if(runLengthZeros >= 11) {
					extra_lbits[tokenCount] = 7 ;
					extra_bits[tokenCount] = runLengthZeros - 11;
					tokens[tokenCount++] = 18;
					i+=runLengthZeros;
				} 
				else if(runLengthZeros >= 3) {
					extra_lbits[tokenCount] = 3 ;
					extra_bits[tokenCount] = runLengthZeros - 3;
					tokens[tokenCount++] = 17;
					i+=runLengthZeros;
				} 
				else {
					tokens[tokenCount++] = 0;
					i++;
				}
			} else {

				int runLengthNonZeros = (int)countRunLength(codeLengths[i], i+1 , 6) + 1;
				tokens[tokenCount++] = codeLengths[i] ;
				i++;
				// The literal is emitted first, then 16 for the repeats. For example, seven equal
				// 8s give token 8, then 16 with extra value 3 in 2 bits, covering 6 repeats.
				if(runLengthNonZeros >= 4) {
					extra_bits[tokenCount] =  (byte)(runLengthNonZeros - 4);
					extra_lbits[tokenCount] = 2 ;
					tokens[tokenCount++] =  16;
					i+=runLengthNonZeros-1;
				}
			}
		}
	}

	public void writeTo(CompressionEngine pp, HuffmanTree bl_tree) {
		bl_tree.attachWriter(pp);
		for(int i =0; i<tokenCount;i++) {
			bl_tree.writeSymbol(tokens[i]);
			int tk = (int)(tokens[i]);
			// Only tokens 16-18 carry extra bits.
			if(tk > 15 )
				pp.writeBits(extra_bits[i], extra_lbits[i]);
		}
	}

	public void countFrequencies(HuffmanTree bl_tree) {

		for(int i=0;i<tokenCount;i++) {
			bl_tree.frequencies[tokens[i]]++;
		}
	}
}
