package ZenteVan;

import static org.junit.Assert.assertEquals;

import bigquerystub.BigQueryStub;
import bigquerystub.StorageStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A SELECT through the driver's pipeline whose result is past StorageThreshold: its rows are read
 * through the Storage Read API stand-in (CreateReadSession, ReadRows), in Avro and, with
 * UseArrowFormat, in Arrow.
 */
public class StorageApiTest
{
	private static BigQueryStub stub;
	private static StorageStub storage;

	@BeforeClass
	public static void start() throws Exception
	{
		stub = new BigQueryStub(0, "proj");
		storage = new StorageStub(stub, 0);
		call("POST", "/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
		call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},"
			+ "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"},"
			+ "{\"name\":\"amount\",\"type\":\"NUMERIC\"},{\"name\":\"born\",\"type\":\"DATE\"}]}}");
		call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables/people/insertAll", "{\"rows\":["
			+ "{\"json\":{\"id\":1,\"name\":\"ann\",\"amount\":\"1.50\",\"born\":\"2001-02-03\"}},"
			+ "{\"json\":{\"id\":2,\"name\":\"bob\",\"amount\":\"-20.25\",\"born\":\"1999-12-31\"}},"
			+ "{\"json\":{\"id\":3,\"name\":null,\"amount\":null,\"born\":null}}]}");
	}

	@AfterClass
	public static void stop()
	{
		storage.stop();
		stub.stop();
	}

	private static void call(String method, String path, String body) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create(stub.getEndpoint() + path))
			.header("Authorization", "Bearer token").header("Content-Type", "application/json")
			.method(method, HttpRequest.BodyPublishers.ofString(body)).build();
		assertEquals(path, 200, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
	}

	/** The rows of the SELECT, read with the connection string's extra properties. */
	private static String select(String properties) throws Exception
	{
		int sessions = storage.getSessionCount();
		GoogleBigQueryConnection conn = new GoogleBigQueryConnection(new ConnectionSettings2("ProjectId=proj;DatasetId=ds;AuthScheme=OAuth;"
			+ "OAuthAccessToken=token;PrivateEndpointNameBigQuery=" + stub.getEndpoint() + ";PrivateEndpointNameStorage="
			+ storage.getEndpoint() + ";UseStorageAPI=true;StorageThreshold=1;" + properties));
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT id, name, amount, born FROM ds.people ORDER BY id"))
		{
			assertEquals(4, rs.getMetaData().getColumnCount());
			assertEquals("amount", rs.getMetaData().getColumnLabel(3));
			StringBuilder rows = new StringBuilder();
			while (rs.next())
			{
				rows.append(rs.getLong(1)).append(',').append(rs.getString(2)).append(',')
					.append(rs.getBigDecimal(3) == null ? null : rs.getBigDecimal(3).stripTrailingZeros().toPlainString()).append(',')
					.append(rs.getString(4)).append(';');
			}
			// the rows came through a read session of the Storage API
			assertEquals(sessions + 1, storage.getSessionCount());
			return rows.toString();
		}
		finally
		{
			conn.close();
		}
	}

	@Test
	public void selectReadThroughStorageApiInAvro() throws Exception
	{
		assertEquals("1,ann,1.5,2001-02-03;2,bob,-20.25,1999-12-31;3,null,null,null;", select(""));
	}

	@Test
	public void selectReadThroughStorageApiInArrow() throws Exception
	{
		assertEquals("1,ann,1.5,2001-02-03;2,bob,-20.25,1999-12-31;3,null,null,null;", select("UseArrowFormat=true"));
	}
}
