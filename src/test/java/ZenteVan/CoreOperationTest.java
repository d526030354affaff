package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import bigquerystub.TokenStub;
import cdata.jdbc.googlebigquery.GoogleBigQueryConnection;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The catalog's views and stored procedures that push op googlebigqueryadoGoogleBigQueryAdoCore
 * (and googlebigqueryadoOAuth), run through the driver (SELECT, EXEC) against the stand-ins: Projects and Datasets, a query job inserted, read back and cancelled, DeleteTable,
 * an object uploaded to Cloud Storage, loaded by InsertLoadJob and deleted, PartitionsList and
 * PartitionsValues, and the OAuth URL and token refresh.
 */
public class CoreOperationTest
{
	private static BigQueryStub stub;

	@BeforeClass
	public static void start() throws Exception
	{
		stub = new BigQueryStub(0, "proj");
		call("POST", "/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
		call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},"
			+ "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"}]}}");
		call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables/people/insertAll",
			"{\"rows\":[{\"json\":{\"id\":1,\"name\":\"a\"}},{\"json\":{\"id\":2,\"name\":\"b\"}}]}");
	}

	@AfterClass
	public static void stop()
	{
		stub.stop();
	}

	private static HttpResponse<String> call(String method, String path, String body) throws Exception
	{
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(stub.getEndpoint() + path))
			.header("Authorization", "Bearer token").header("Content-Type", "application/json");
		request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static ConnectionSettings2 connection() throws Exception
	{
		return new ConnectionSettings2("OAuthAccessToken=token;ProjectId=proj;DatasetId=ds;UseLegacySQL=false;"
			+ "PrivateEndpointNameBigQuery=" + stub.getEndpoint() + ";PrivateEndpointNameCloudStorage=" + stub.getEndpoint());
	}

	/**
	 * Runs the catalog's view (a SELECT with the inputs as its WHERE) or procedure (EXEC with the inputs
	 * as its arguments) through the driver and gives its rows, each column by name.
	 */
	private List<LogTarget> run(ConnectionSettings2 connection, String script, String... inputs) throws Exception
	{
		String name = script.substring(0, script.indexOf('.'));
		boolean procedure = script.endsWith(".RSB");
		StringBuilder sql = new StringBuilder(procedure ? "EXEC " + name : "SELECT * FROM " + name);
		for (int i = 0; i < inputs.length; i += 2)
		{
			sql.append(procedure ? (i == 0 ? " " : ", ") : (i == 0 ? " WHERE " : " AND ")).append(inputs[i]).append(" = ?");
		}
		List<LogTarget> result = new ArrayList<LogTarget>();
		try (GoogleBigQueryConnection conn = new GoogleBigQueryConnection(connection);
			PreparedStatement ps = conn.prepareStatement(sql.toString()))
		{
			for (int i = 1; i < inputs.length; i += 2)
			{
				ps.setString(i / 2 + 1, inputs[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					LogTarget row = new LogTarget();
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
					{
						row.setValue(rs.getMetaData().getColumnName(c), rs.getString(c));
					}
					result.add(row);
				}
			}
		}
		return result;
	}

	private List<LogTarget> run(String script, String... inputs) throws Exception
	{
		return run(connection(), script, inputs);
	}

	@Test
	public void viewsListTheProjectsAndDatasets() throws Exception
	{
		List<LogTarget> projects = run("PROJECTS.RSD");
		assertEquals(1, projects.size());
		assertEquals("proj", projects.get(0).getValue("Id"));
		assertEquals("bigquery#project", projects.get(0).getValue("Kind"));
		assertEquals("proj", projects.get(0).getValue("ProjectReference_ProjectId"));

		List<LogTarget> datasets = run("DATASETS.RSD");
		assertEquals(1, datasets.size());
		assertEquals("proj:ds", datasets.get(0).getValue("Id"));
		assertEquals("proj", datasets.get(0).getValue("DatasetReference_ProjectId"));
		assertEquals("ds", datasets.get(0).getValue("DatasetReference_DatasetId"));
		assertEquals("US", datasets.get(0).getValue("Location"));
	}

	@Test
	public void jobIsInsertedReadBackAndCancelled() throws Exception
	{
		String sql = "SELECT COUNT(*) AS n FROM ds.people";
		List<LogTarget> inserted = run("INSERTJOB.RSB", "Query", sql, "DestinationTable", "ds.counts");
		assertEquals(1, inserted.size());
		String jobId = inserted.get(0).getValue("JobId");
		assertFalse(StringUtil.isNullOrEmpty(jobId));
		assertEquals(sql, inserted.get(0).getValue("Configuration_query_query"));
		assertEquals("counts", inserted.get(0).getValue("Configuration_query_destinationTable_tableId"));
		assertEquals("DONE", inserted.get(0).getValue("Status_State"));
		assertEquals(null, inserted.get(0).getValue("Status_errorResult_message"));
		assertTrue(call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/counts/data", null).body().contains("\"v\":\"2\""));

		List<LogTarget> job = run("GETJOB.RSB", "JobId", jobId);
		assertEquals(1, job.size());
		assertEquals(jobId, job.get(0).getValue("JobId"));
		assertEquals(sql, job.get(0).getValue("Configuration_query_query"));
		assertEquals("DONE", job.get(0).getValue("Status_State"));

		List<LogTarget> cancelled = run("CANCELJOB.RSB", "JobId", jobId);
		assertEquals(1, cancelled.size());
		assertEquals(jobId, cancelled.get(0).getValue("JobId"));
		assertEquals("DONE", cancelled.get(0).getValue("Status_State"));
	}

	@Test
	public void deleteTableDropsTheTable() throws Exception
	{
		call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"gone\"},"
			+ "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\"}]}}");
		List<LogTarget> result = run("DELETETABLE.RSB", "TableId", "gone");
		assertEquals(1, result.size());
		assertEquals("true", result.get(0).getValue("Success"));
		assertEquals(404, call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/gone", null).statusCode());
	}

	@Test
	public void objectIsUploadedLoadedAndDeleted() throws Exception
	{
		File file = File.createTempFile("rows", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), "{\"id\":3,\"name\":\"c\"}\n".getBytes(StandardCharsets.UTF_8));

		List<LogTarget> uploaded = run("UPLOADOBJECT.RSB", "LocalFilePath", file.getPath(), "RemotePath", "gs://bucket/stage/");
		assertEquals(1, uploaded.size());
		assertEquals("stage/" + file.getName(), uploaded.get(0).getValue("Object"));
		assertEquals("true", uploaded.get(0).getValue("Success"));
		String uri = "gs://bucket/stage/" + file.getName();

		List<LogTarget> loaded = run("INSERTLOADJOB.RSB", "SourceURIs", uri, "SourceFormat", "NEWLINE_DELIMITED_JSON", "DestinationTable", "ds.people");
		assertEquals(1, loaded.size());
		assertEquals("people", loaded.get(0).getValue("Configuration_load_destinationTable_tableId"));
		assertEquals(null, loaded.get(0).getValue("Status_errorResult_message"));
		assertTrue(call("GET", "/bigquery/v2/projects/proj/datasets/ds/tables/people/data", null).body().contains("\"v\":\"c\""));

		List<LogTarget> deleted = run("DELETEOBJECT.RSB", "RemotePath", uri);
		assertEquals("true", deleted.get(0).getValue("Success"));
		assertEquals(404, call("GET", "/storage/v1/b/bucket/o/stage%2F" + file.getName(), null).statusCode());
		try
		{
			run("DELETEOBJECT.RSB", "RemotePath", uri);
			fail("deleting a missing object must fail");
		}
		catch (SQLException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("not found"));
		}
	}

	@Test
	public void partitionViewsListOnlyPartitionedTables() throws Exception
	{
		// the stand-in's tables have no partitioning: the views run through the dataset's tables and give no row
		assertEquals(0, run("PARTITIONSLIST.RSD", "DatasetId", "ds").size());
		assertEquals(0, run("PARTITIONSVALUES.RSD", "DatasetId", "ds").size());
	}

	@Test
	public void oauthProceduresGiveTheUrlAndRefreshTheToken() throws Exception
	{
		TokenStub tokens = new TokenStub(0);
		try
		{
			tokens.addClient("client-1", "secret-1");
			tokens.addRefreshToken("refresh-1");
			ConnectionSettings2 connection = new ConnectionSettings2("AuthScheme=OAuth;InitiateOAuth=OFF;OAuthClientId=client-1;"
				+ "OAuthClientSecret=secret-1;PrivateEndpointNameAccessTokenUrl=" + tokens.getEndpoint());

			List<LogTarget> url = run(connection, "GETOAUTHAUTHORIZATIONURL.RSB", "CallbackURL", "http://127.0.0.1:33333");
			assertTrue(url.get(0).getValue("URL"), url.get(0).getValue("URL").contains("client_id=client-1"));

			List<LogTarget> token = run(connection, "REFRESHOAUTHACCESSTOKEN.RSB", "OAuthRefreshToken", "refresh-1");
			assertEquals(1, token.size());
			assertTrue(tokens.isIssued(token.get(0).getValue("OAuthAccessToken")));
			assertFalse(StringUtil.isNullOrEmpty(token.get(0).getValue("ExpiresIn")));
		}
		finally
		{
			tokens.stop();
		}
	}
}
