package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The 7z coders round-trip (Deflate, LZMA, LZMA2, BZip2, Delta, BCJ, 7zAES).
 */
public class CodersTest
{
	private static byte[] sample()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3000; i++)
			sb.append("line ").append(i % 97).append(" of the sample\n");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] run(Coder coder, byte[] input, long outSize)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.setInStream(0, new StreamView(new ByteArrayInputStream(input)));
		coder.setOutStream(0, new OutputSink(out, outSize));
		coder.initialize();
		coder.validateOutStreams();
		return out.toByteArray();
	}

	private static void roundTrip(long id, byte[] props)
	{
		byte[] data = sample();
		LzmaHeader info = LzmaHeader.forSize(id);
		if (props != null)
			info.properties = props;
		byte[] packed = run(Coder.createCoder(info, true), data, 0);
		byte[] unpacked = run(Coder.createCoder(info, false), packed, data.length);
		assertArrayEquals(CoderNames.nameOf(id), data, unpacked);
	}

	@Test
	public void compressingCodersRoundTripAndCompress()
	{
		for (long id : new long[] { CoderNames.DEFLATE, CoderNames.LZMA, CoderNames.LZMA2, CoderNames.BZIP2 })
		{
			roundTrip(id, null);
			byte[] packed = run(Coder.createCoder(LzmaHeader.forSize(id), true), sample(), 0);
			assertTrue(CoderNames.nameOf(id), packed.length < sample().length / 4);
		}
		roundTrip(CoderNames.COPY, null);
	}

	@Test
	public void filtersRoundTrip()
	{
		roundTrip(CoderNames.DELTA, new byte[] { 1 });
		roundTrip(CoderNames.BCJ_X86, new byte[0]);
	}

	@Test
	public void aesRoundTripsWithThePassword()
	{
		byte[] data = sample();
		AesCoder enc = (AesCoder) Coder.createCoder(LzmaHeader.forSize(CoderNames.AES), true);
		enc.setPassword("secret");
		byte[] packed = run(enc, data, 0);
		LzmaHeader info = LzmaHeader.forSize(CoderNames.AES);
		info.properties = enc.getProperties();
		AesCoder dec = (AesCoder) Coder.createCoder(info, false);
		dec.setPassword("secret");
		byte[] plain = run(dec, packed, data.length);
		assertArrayEquals(data, java.util.Arrays.copyOf(plain, data.length));
	}

	@Test
	public void aesRefusesACyclesPowerBeyondTwentyFour()
	{
		LzmaHeader info = LzmaHeader.forSize(CoderNames.AES);
		info.properties = new byte[] { (byte)(62 | 0x40), 0x0f, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
		try
		{
			Coder.createCoder(info, false);
			fail("2^62 rounds of key derivation were taken on");
		}
		catch (DriverException ex)
		{
			assertTrue(ex.getMessage(), ex.getMessage().contains("62"));
		}
	}
}
