/*
 * Reads little-endian integers, floats, strings and byte arrays from a byte source; subclasses
 * supply the raw access through read, hasMore and readBytes. Each instance reader pulls a fixed
 * byte count through readBuffer and builds the value from those bytes. readBuffer fills a shared
 * 128-byte scratch array for small reads and allocates a new array for larger ones. The static
 * helpers decode the same layouts from an array the caller already holds, at a given offset. A
 * value returned in the scratch array must be used before the next read on the same reader,
 * because that read overwrites it.
 */
package ZenteVan;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.Charset;

public abstract class BinaryReader {

    private final int bufferSize = 128;
    /**
     * Scratch array reused by every readBuffer call of up to 128 bytes; entries past the requested
     * count still hold bytes from earlier reads.
     */
    private byte[] buffer;


    protected BinaryReader()
    {
        buffer = new byte[bufferSize];
    }

    public abstract int read() throws IOException;

    public abstract boolean hasMore() throws IOException;

    /**
     * Reads from index 0 of the given array and returns whatever count readBytes reports.
     */
    public int readInto(byte[] buffer, int count) throws IOException {
        return readBytes(buffer, 0, count);
    }

    public abstract int readBytes(byte[] buffer, int offset, int count) throws IOException;

    public int readUnsignedByte() throws IOException {
        byte [] data = readBuffer(1);
        return ((data[0] & 0xff));
    }

    public int readUnsignedShort() throws IOException {
        byte [] data = readBuffer(2);
        // Byte 0 is the low byte, so bytes 0x34, 0x12 give 0x1234 = 4660. Masking with 0xff stops
        // each byte from sign-extending, which keeps the result between 0 and 65535.
        return ((data[1] & 0xff) << 8 |
                (data[0] & 0xff));
    }
    
    public int readUnsignedInt24() throws IOException {
        byte [] data = readBuffer(3);
        return ((data[2] & 0xff) << 16 |
                (data[1] & 0xff) << 8 |
                (data[0] & 0xff));
    }
    
    public int readInt() throws IOException {
        byte [] data = readBuffer(4);
        // The top byte is left unmasked because shifting it by 24 already puts its sign bit at bit
        // 31; bytes 01 02 03 04 give 0x04030201.
        return ((data[3]      ) << 24 |
                (data[2] & 0xff) << 16 |
                (data[1] & 0xff) << 8 |
                (data[0] & 0xff));
    }
    
    public long readLong() throws IOException {

        byte [] data = readBuffer(8);
        
        long d1 = (
                (data[3]      ) << 24 |
                (data[2] & 0xff) << 16 |
                (data[1] & 0xff) << 8 |
                (data[0] & 0xff));

        // The 0xffffffffL mask removes the sign extension d1 picks up when widened to long.
        // Without it, a low half such as 0x80000000 would set every bit from 32 to 63.
        return (((long)data[7]) << 56 |
                ((long)(data[6] & 0xff)) << 48 |
                ((long)(data[5] & 0xff)) << 40 |
                ((long)(data[4] & 0xff)) << 32 |
                 (0xffffffffL & d1));
    }
    
    public byte[] readByteArray(int size) throws IOException {
        // Always a new array of exactly size bytes, so later reads do not overwrite it as they do
        // readBuffer's result; a negative size throws NegativeArraySizeException.
        byte [] data = new byte [size];
        readInto(data, size);
        return data;
    }

    public String readString(int size, Charset charset) throws IOException {
        // readBuffer may return the longer scratch array, so only its first size bytes are
        // decoded.
        byte [] data = readBuffer(size);
        return decodeString(data, 0, size, charset);
    }
    


    public static float toFloat(byte [] data) throws IOException {
        return toFloatAt(data, 0);
    }
    
    public static float toFloatAt(byte [] data, int offset) throws IOException {
        // Treats the four little-endian bytes as IEEE 754 bits instead of converting an integer
        // value: bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
        return Float.intBitsToFloat(
            (data[3 + offset]      ) << 24 |
            (data[2 + offset] & 0xff) << 16 |
            (data[1 + offset] & 0xff) << 8 |
            (data[0 + offset] & 0xff));
    }
    
    public static double  toDouble(byte [] data) throws IOException {
        return toDoubleAt(data, 0);
    }

    public static double toDoubleAt(byte [] data, int offset) throws IOException {

        long b1 = (
                (data[3 + offset]      ) << 24 |
                (data[2 + offset] & 0xff) << 16 |
                (data[1 + offset] & 0xff) << 8 |
                (data[0 + offset] & 0xff));
        
        // Splits the work the same way as readLong: the low word is masked before the high bytes
        // join it, and the 64-bit pattern becomes the double's IEEE 754 bits.
        return Double.longBitsToDouble(
                (((long)data[7 + offset]) << 56) |
                 ((long)(data[6 + offset] & 0xff)) << 48 |
                 ((long)(data[5 + offset] & 0xff)) << 40 |
                 ((long)(data[4 + offset] & 0xff)) << 32 |
                 (0xffffffffL & b1));
    }

    public static int unsignedByteAt(byte [] data, int offset) throws IOException {
        return ((data[offset] & 0xff));
    }

    public static int unsignedShortAt(byte [] data, int offset) throws IOException {
        return ((data[1 + offset] & 0xff) << 8 |
                (data[0 + offset] & 0xff));
    }

    public static int unsigned24At(byte [] data, int offset) throws IOException {
        return ((data[2 + offset] & 0xff) << 16 |
                (data[1 + offset] & 0xff) << 8 |
                (data[0 + offset] & 0xff));
    }

    public static int intAt(byte [] data, int offset) throws IOException {
        return ((data[3 + offset]      ) << 24 |
                (data[2 + offset] & 0xff) << 16 |
                (data[1 + offset] & 0xff) << 8 |
                (data[0 + offset] & 0xff));
    }

    public static long longAt(byte [] data, int offset) throws IOException {

        long d1 = (
                (data[3 + offset]      ) << 24 |
                (data[2 + offset] & 0xff) << 16 |
                (data[1 + offset] & 0xff) << 8 |
                (data[0 + offset] & 0xff));

        return (((long)data[7 + offset]) << 56 |
                ((long)(data[6 + offset] & 0xff)) << 48 |
                ((long)(data[5 + offset] & 0xff)) << 40 |
                ((long)(data[4 + offset] & 0xff)) << 32 |
                 (0xffffffffL & d1));
    }

    public static BigDecimal toBigDecimal(byte [] data, int scale, int precission) {
        // BigInteger reads the array as big-endian two's complement, unlike the little-endian
        // helpers above. Bytes 04 D2 give 1234, so scale 2 yields 12.34, and precision 3 rounds
        // that half-even to 12.3.
        BigInteger bi = new BigInteger(data);
        return new BigDecimal(bi, scale, new MathContext(precission, RoundingMode.HALF_EVEN));
    }

    /**
     * Builds the same value in the same way as toBigDecimal.
     */
    public static BigDecimal toScaledDecimal(byte [] data, int scale, int precission) {
        BigInteger bi = new BigInteger(data);
        return new BigDecimal(bi, scale, new MathContext(precission, RoundingMode.HALF_EVEN));
    }
    
    public static String decodeString(byte[] data, int offset, int count, Charset charset) throws IOException {
        
        // A null array yields null instead of an exception.
        if (data == null){
            return null;
        } else {
            try {
                // An out-of-range offset or count makes the constructor throw, and that is
                // rethrown as an IOException with the original as its cause; malformed bytes are
                // replaced by the charset instead of raising an error.
                return new String(data, offset, count, charset);
            } catch (Exception e) {
                throw new IOException(null, e);
            }
        }
    }

    protected byte[] readBuffer(int size)  throws IOException {
        // Requests that fit reuse the scratch array: readInt asks for 4 bytes and gets the whole
        // 128-byte array with the new bytes at positions 0 to 3.
        if ( size <= buffer.length ) {
            this.readInto(buffer, size);
            return buffer;
        } else {
            return this.readByteArray(size);
        }
    }

}
