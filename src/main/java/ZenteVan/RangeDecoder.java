/*
 * Adaptive binary range decoder: after setInput and initDecoder, decodeBit reads bits with
 * adaptive 11-bit probabilities and decodeDirectBits reads equal-odds bits, both updating the
 * shared range and code.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

public class RangeDecoder {
  int range;
  int code;
  InputStream input;

  public final void setInput(InputStream input)
  {
    this.input = input;
  }

  public final void releaseInput()
  {
    input = null;
  }

  public final void initDecoder()
  throws IOException
  {
    code = 0;
    range = -1;
    // The first of the five bytes read is shifted out of the 32-bit code.
    for(int i = 0; i < 5; i++)
      code = (code << 8) | input.read();
  }

  public final int decodeDirectBits(int numTotalBits)
  throws IOException
  {
    int result = 0;
    for (int i = numTotalBits; i != 0; i--)
    {
      range >>>= 1;
      // t is the sign bit of code minus range: 1 gives bit 0 and leaves code alone, 0 subtracts
      // range and gives bit 1.
      int t = (code - range) >>> 31;
      code -= range & (t - 1);
      result = (result << 1) | (1 - t);

      if ((range & 0xff000000) == 0)
      {
        code = (code << 8) | input.read();
        range <<= 8;
      }
    }
    return result;
  }

public int decodeBit(short[] probs, int index)
  throws IOException
  {
    final int kNumModelBits = 11;
    final int kTopMask = ~((1 << 24) - 1);

    int prob = probs[index];
    int newBound = (range >>> kNumModelBits) * prob;
    // XOR with the sign bit makes this an unsigned comparison, since code and range use all 32
    // bits.
    if ((code ^ 0x80000000) < (newBound ^ 0x80000000))
    {
      range = newBound;
      probs[index] = (short) (prob + ((1 << kNumModelBits) - prob >>> 5));
      if ((range & kTopMask) == 0)
      {
        code = (code << 8) | input.read();
        range <<= 8;
      }
      return 0;
    }
    else
    {
      range -= newBound;
      code -= newBound;
      probs[index] = (short) (prob - (prob >>> 5));
      if ((range & kTopMask) == 0)
      {
        code = (code << 8) | input.read();
        range <<= 8;
      }
      return 1;
    }
  }

  public static void initProbs(short[] probs)
  {
    // 1 << 10 is half of the 1 << 11 scale, so every bit starts at even odds.
    for(int i = 0; i < probs.length; i++)
      probs[i] = (1 << 10);
  }

}
