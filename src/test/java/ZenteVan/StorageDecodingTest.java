package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.cloud.bigquery.storage.v1.ArrowRecordBatch;
import com.google.cloud.bigquery.storage.v1.ReadRowsResponse;
import com.google.protobuf.ByteString;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

/**
 * Storage Read API decoding rules (job 8): an Arrow schema and record batch as BigQuery Storage
 * sends them (serialized_schema, serialized_record_batch), decoded into result rows.
 * Data: one batch of two rows, (id INT64, name STRING, price FLOAT64, flag BOOL, day DATE) =
 * (1, 'alpha', 1.5, true, 2024-01-02) and (NULL, NULL, -2.25, false, NULL).
 * Needs: ArrowRowDecoder, MetadataReader2, SequenceDecoder, SizeTableBase and the Arrow types and
 * vectors, StorageReader (and through it AvroRecordHandler, which waits on DateTimeHelper/Tester2), ResultSink,
 * ReadRequest, RecordNode, ArrowRowReader
 * (formatDate), and com.google.api.grpc:proto-google-cloud-bigquerystorage-v1 (ReadRowsResponse).
 */
public class StorageDecodingTest
{
	static final String SCHEMA = "/////1ABAAAQAAAAAAAKABAADgAHAAgACgAAAAAAAAEQAAAAAAAEAAgACAAAAAQACAAAAAQAAAAFAAAA5AAAAKAAAABkAAAANAAAAAQAAABA////FAAAAAAAAAEUAAAAAAAACBAAAAADAAAAZGF5AAAAAACi////AAAAAGz///8UAAAAAAAAARgAAAAAAAAGFAAAAAQAAABmbGFnAAAAAAAAAACc////mP///xQAAAAAAAABGAAAAAAAAAMcAAAABQAAAHByaWNlAAAAAAAAAAAABgAIAAYABgAAAAAAAgDQ////FAAAAAAAAAEYAAAAAAAABRgAAAAEAAAAbmFtZQAAAAAAAAAABAAEAAQAAAAQABgABAALABMAFAAAAAwAEAAAABQAAAAAAAABFAAAAAAAAAIYAAAAAgAAAGlkAAAAAAAACAAMAAgABwAIAAAAAAAAAUAAAAA=";
	static final String BATCH = "/////1gBAAAUAAAAAAAAAAwAFgAUAA8AEAAEAAwAAABAAQAAAAAAAAAAAAMQAAAABAAKABgADAAIAAQACgAAABQAAADIAAAAAgAAAAAAAAAAAAAACwAAAAAAAAAAAAAAQAAAAAAAAABAAAAAAAAAABAAAAAAAAAAUAAAAAAAAABAAAAAAAAAAJAAAAAAAAAAEAAAAAAAAACgAAAAAAAAAAgAAAAAAAAAqAAAAAAAAAAAAAAAAAAAAKgAAAAAAAAAEAAAAAAAAAC4AAAAAAAAAAAAAAAAAAAAuAAAAAAAAABAAAAAAAAAAPgAAAAAAAAAQAAAAAAAAAA4AQAAAAAAAAgAAAAAAAAAAAAAAAUAAAACAAAAAAAAAAEAAAAAAAAAAgAAAAAAAAABAAAAAAAAAAIAAAAAAAAAAAAAAAAAAAACAAAAAAAAAAAAAAAAAAAAAgAAAAAAAAABAAAAAAAAAAEAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAFAAAABQAAAAAAAABhbHBoYQAAAAAAAAAAAPg/AAAAAAAAAsABAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAxNAAAAAAAA";

	/** Captures the pages the decoder writes. */
	static class Page implements ResultSink
	{
		final List<Object[]> rows = new ArrayList<>();

		public void startRow() { rows.add(new Object[5]); }
		public void setValue(int column, Object value) { rows.get(rows.size() - 1)[column] = value; }
		public void writeAt(int row, int column, Object value) { rows.get(row)[column] = value; }
		public boolean isFull() { return false; }
		public void close() { rows.clear(); }
		public int getRowCount() { return rows.size(); }
	}

	static class Reader extends StorageReader
	{
		final List<Page> pages = new ArrayList<>();
		Exception error;

		ResultSink nextPage() { return new Page(); }
		void onPage(ResultSink page) { pages.add((Page) page); }
		void finish(Exception err) { error = err; }
	}

	@Test
	public void schemaKeepsFieldsTypesAndNullability() throws Exception
	{
		MetadataReader2 reader = new MetadataReader2(Base64.getDecoder().decode(SCHEMA));
		ArrowSchema schema = reader.readColumns(reader.readRecord().readTable());
		assertEquals(5, schema.getFieldCount());
		String[] names = { "id", "name", "price", "flag", "day" };
		byte[] types = { 2, 5, 3, 6, 8 };
		for (int i = 0; i < 5; i++)
		{
			assertEquals(names[i], schema.getField(i).getTextField());
			assertEquals(types[i], schema.getField(i).getByteField());
			assertTrue(schema.getField(i).getFlag());
		}
	}

	@Test
	public void rowsDecodeNumericsStringsBooleansDatesAndNulls() throws Exception
	{
		MetadataReader2 schemaReader = new MetadataReader2(Base64.getDecoder().decode(SCHEMA));
		ArrowSchema schema = schemaReader.readColumns(schemaReader.readRecord().readTable());
		Reader reader = new Reader();
		ArrowRowDecoder decoder = new ArrowRowDecoder(reader, schema);
		HashMap<String, Integer> lookup = new HashMap<>();
		String[] columns = { "ID", "NAME", "PRICE", "FLAG", "DAY" };
		for (int i = 0; i < columns.length; i++)
		{
			lookup.put(columns[i], i);
		}
		decoder.setLookup(lookup);
		decoder.setTypeIds(new int[6]);
		decoder.setSkipTable(new int[] { 1, 1, 1, 1, 1, 1 });
		decoder.onRowCount(-1);

		ReadRowsResponse response = ReadRowsResponse.newBuilder()
				.setArrowRecordBatch(ArrowRecordBatch.newBuilder()
						.setSerializedRecordBatch(ByteString.copyFrom(Base64.getDecoder().decode(BATCH)))
						.setRowCount(2))
				.build();
		decoder.onRow(new ReadRequest(response));
		decoder.onFinish();

		assertEquals(null, reader.error);
		List<Object[]> rows = new ArrayList<>();
		for (Page page : reader.pages)
		{
			rows.addAll(page.rows);
		}
		assertEquals(2, rows.size());
		assertArrayEquals(new Object[] { "1", "alpha", "1.5", "true", "2024-01-02" }, rows.get(0));
		assertArrayEquals(new Object[] { null, null, "-2.25", "false", null }, rows.get(1));
	}
}
