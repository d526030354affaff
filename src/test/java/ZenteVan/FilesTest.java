package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

/**
 * The files area's codecs (gzip, zlib, raw deflate with sync flush, the delta filter), a gzip
 * archive's extraction, and its path and URL rules.
 */
public class FilesTest
{
	private static byte[] sample()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 2000; i++)
			sb.append("row ").append(i).append(", value ").append(i * 7 % 13).append('\n');
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[777];
		int n;
		while ((n = in.read(buf, 0, buf.length)) >= 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	@Test
	public void gzipRoundTripsAndReadsStandardGzip() throws Exception
	{
		byte[] data = sample();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		GzipEncoder enc = new GzipEncoder(packed);
		enc.setLevel(9);
		enc.write(data, 0, 1000);
		enc.write(data, 1000, data.length - 1000);
		enc.close();
		byte[] gz = packed.toByteArray();
		assertTrue(gz.length < data.length / 2);
		// a standard gzip reader accepts it (header, CRC-32 and size)
		assertArrayEquals(data, readAll(new GZIPInputStream(new ByteArrayInputStream(gz))));

		// GzipStream reads a standard gzip member with a file name and checks its CRC
		ByteArrayOutputStream std = new ByteArrayOutputStream();
		std.write(new byte[] { 0x1f, (byte) 0x8b, 8, 0x08, 0, 0, 0, 0, 0, (byte) 255 });
		std.write("name.txt\0".getBytes(StandardCharsets.ISO_8859_1));
		byte[] javaGz = gzip(data);
		std.write(javaGz, 10, javaGz.length - 10);
		GzipStream in = new GzipStream(new ByteArrayInputStream(std.toByteArray()));
		in.readHeader(null);
		assertEquals("name.txt", in.getFileName());
		assertArrayEquals(data, readAll(in));

		// a corrupted CRC is refused
		byte[] bad = gz.clone();
		bad[bad.length - 8] ^= 1;
		GzipStream badIn = new GzipStream(new ByteArrayInputStream(bad));
		badIn.readHeader(null);
		try
		{
			readAll(badIn);
			fail("a wrong CRC-32 must be refused");
		}
		catch (As3Exception expected)
		{
			assertEquals(127, expected.getCode());
		}
	}

	private static byte[] gzip(byte[] data) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}

	@Test
	public void zlibRoundTripsAndMatchesTheStandardFormat() throws Exception
	{
		byte[] data = sample();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		HeaderlessDeflater enc = new HeaderlessDeflater(packed);
		enc.write(data);
		enc.close();
		byte[] z = packed.toByteArray();
		assertEquals(0x78, z[0] & 0xff);
		assertEquals(0, ((z[0] & 0xff) * 256 + (z[1] & 0xff)) % 31);
		// java.util.zip checks the header and the Adler-32
		assertArrayEquals(data, readAll(new InflaterInputStream(new ByteArrayInputStream(z))));
		assertArrayEquals(data, readAll(new HeaderlessInflater(new ByteArrayInputStream(z), false)));

		// headerless: raw deflate only
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		HeaderlessDeflater rawEnc = new HeaderlessDeflater(raw);
		rawEnc.setHeaderless(true);
		rawEnc.write(data);
		rawEnc.close();
		HeaderlessInflater rawIn = new HeaderlessInflater(new ByteArrayInputStream(raw.toByteArray()), false);
		rawIn.setNoWrap(true);
		assertArrayEquals(data, readAll(rawIn));
	}

	@Test
	public void compressedStreamRoundTripsInEachMode() throws Exception
	{
		byte[] data = sample();
		for (int mode : new int[] { CompressedStream.MODE_GZIP, CompressedStream.MODE_DEFLATE })
		{
			final ByteArrayOutputStream written = new ByteArrayOutputStream();
			final ByteArrayOutputStream read = new ByteArrayOutputStream();
			Callback2 events = new Callback2()
			{
				public void onRead(byte[] b) { read.write(b, 0, b.length); }
				public void onWrite(byte[] b) { written.write(b, 0, b.length); }
				public void onError(int status, String message) { fail(message); }
			};
			CompressedStream enc = new CompressedStream(events, null);
			enc.setMode(mode);
			enc.setInput(java.util.Arrays.copyOf(data, 3000));
			enc.finishOutput(false);
			enc.setInput(java.util.Arrays.copyOfRange(data, 3000, data.length));
			enc.finishOutput(true);
			byte[] packed = written.toByteArray();
			assertTrue(packed.length < data.length / 2);

			CompressedStream dec = new CompressedStream(events, null);
			dec.setMode(mode);
			// fed in two parts, split inside the header
			dec.setInput(java.util.Arrays.copyOf(packed, 1));
			dec.decodePending();
			dec.setInput(java.util.Arrays.copyOfRange(packed, 1, packed.length));
			dec.decodePending();
			assertArrayEquals("mode " + mode, data, read.toByteArray());
		}
	}

	@Test
	public void deflateCodecSyncFlushesEachMessage() throws Exception
	{
		byte[] data = sample();
		DeflateCodec codec = new DeflateCodec();
		byte[] first = codec.compress(data, 0, 5000, false);
		byte[] second = codec.compress(data, 5000, data.length - 5000, false);
		byte[] marker = { 0, 0, (byte) 0xff, (byte) 0xff };
		assertTrue(ByteOutputBuffer.arrayEndsWith(first, marker));
		assertTrue(ByteOutputBuffer.arrayEndsWith(second, marker));
		// permessage-deflate drops the marker on the wire and puts it back before inflating
		byte[] wire = DeflateCodec.toggleSyncMarker(first);
		assertEquals(first.length - 4, wire.length);
		Inflater inf = new Inflater(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		for (byte[] msg : new byte[][] { DeflateCodec.addSyncMarker(wire), second })
		{
			inf.setInput(msg);
			int n;
			while ((n = inf.inflate(buf)) > 0)
				out.write(buf, 0, n);
		}
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void deltaFilterRoundTrips()
	{
		byte[] data = sample();
		byte[] work = data.clone();
		RollingByteCipher enc = new RollingByteCipher();
		enc.setSeed(new byte[] { 3 }); // distance 4
		// the "decrypt" direction encodes: byte minus the byte 4 back
		enc.transform(work, 10, true);
		byte[] rest = java.util.Arrays.copyOfRange(work, 10, work.length);
		enc.transform(rest, rest.length, true);
		System.arraycopy(rest, 0, work, 10, rest.length);
		assertEquals((byte) (data[9] - data[5]), work[9]);
		RollingByteCipher dec = new RollingByteCipher();
		dec.setSeed(new byte[] { 3 });
		dec.transform(work, work.length, false);
		assertArrayEquals(data, work);
	}

	@Test
	public void pathAndUrlRules()
	{
		assertEquals("/a/b/c.csv", UrlUtils.joinPath("a/b", "c.csv", true));
		assertEquals("a/b/c.csv", UrlUtils.joinPath("a/b", "/c.csv", false));
		assertEquals("https://acct.dfs.core.windows.net/", UrlUtils.buildDfsUrl("abfss://fs@x/", "acct", null));
		assertEquals("http://acct.dfs.core.usgovcloudapi.net/", UrlUtils.buildDfsUrl("abfs://fs/", "acct", "USGOVT"));
		assertEquals("a/b", UrlUtils.stripTrailingSlash("a/b/"));

		// a location URL's parts, the path left encoded; no port gives -1
		try
		{
			UriParts ftp = new UriParts("ftps://files.example:2121/in%20box/data.csv");
			assertEquals("ftps", ftp.getScheme());
			assertEquals("files.example", ftp.getHost());
			assertEquals(2121, ftp.getPort());
			assertEquals("/in%20box/data.csv", ftp.getPath());
			assertEquals(-1, new UriParts("ftp://h/x").getPort());
		}
		catch (java.net.URISyntaxException e)
		{
			fail(e.getMessage());
		}

		// WebHDFS request URLs: encoded path, then the op and the parameters that have a value
		java.util.List<QueryParam> params = new java.util.ArrayList<QueryParam>();
		FileOperationRequest.addParam(params, "op", FileSystemApi.nameOf(FileSystemApi.Operation.OPEN));
		FileOperationRequest.addParam(params, "user.name", "ann");
		FileOperationRequest.addParam(params, "offset", "");
		assertEquals("http://h:50070/webhdfs/v1/dir/a%20b.txt/?op=OPEN&user.name=ann",
			FileOperationRequest.joinUrl("http://h:50070/webhdfs/v1", "dir/a b.txt", params));
	}

	/** A .gz archive lists its one entry (the name its header gives) and extracts it into the target folder. */
	@Test
	public void gzipArchiveExtractsItsEntryUnderItsName() throws Exception
	{
		java.io.File dir = java.nio.file.Files.createTempDirectory("extract").toFile();
		java.io.File gz = new java.io.File(dir, "rows.csv.gz");
		byte[] data = sample();
		try (OutputStream out = new java.io.FileOutputStream(gz))
		{
			GZIPOutputStream zip = new GZIPOutputStream(out);
			zip.write(data);
			zip.finish();
		}
		ArchiveExtractor extractor = new ArchiveExtractor(null, null);
		extractor.setArchiveFile(gz.getPath());
		extractor.setTargetPath(new java.io.File(dir, "out").getPath());
		extractor.extract();
		java.io.File[] extracted = new java.io.File(dir, "out").listFiles();
		assertEquals(1, extracted.length);
		assertEquals("rows.csv", extracted[0].getName());
		assertArrayEquals(data, java.nio.file.Files.readAllBytes(extracted[0].toPath()));
	}
}
