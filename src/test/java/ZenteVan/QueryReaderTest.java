package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bigquerystub.BigQueryStub;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The query reader (the first commit's query operation, QueryReader) run as a script's operation
 * against the BigQuery stand-in: a query job's columns and rows, its next page read by the page
 * key it handed on (queries/{jobId} with the page token), and a passthrough query run as an
 * inserted job, polled and read back; and sys_call (CallStatement) in passthrough, the call run as a query job.
 */
public class QueryReaderTest
{
	private static BigQueryStub stub;

	private static final String SCRIPT = "<api:script xmlns:api=\"http://apiscript.com/ns?v1\"><api:push op=\"googlebigqueryadoSysQuery\" /></api:script>";

	private final List<LogTarget> rows = new ArrayList<LogTarget>();
	private final List<String> pages = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception
	{
		stub = new BigQueryStub(0, "proj");
		call("POST", "/bigquery/v2/projects/proj/datasets", "{\"datasetReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\"}}");
		call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables", "{\"tableReference\":{\"projectId\":\"proj\",\"datasetId\":\"ds\",\"tableId\":\"people\"},"
			+ "\"schema\":{\"fields\":[{\"name\":\"id\",\"type\":\"INTEGER\"},{\"name\":\"name\",\"type\":\"STRING\"}]}}");
		call("POST", "/bigquery/v2/projects/proj/datasets/ds/tables/people/insertAll",
			"{\"rows\":[{\"json\":{\"id\":1,\"name\":\"a\"}},{\"json\":{\"id\":2,\"name\":\"b\"}},{\"json\":{\"id\":3,\"name\":\"c\"}}]}");
	}

	@AfterClass
	public static void stop()
	{
		stub.stop();
	}

	private static void call(String method, String path, String body) throws Exception
	{
		HttpRequest request = HttpRequest.newBuilder(URI.create(stub.getEndpoint() + path))
			.header("Authorization", "Bearer token").header("Content-Type", "application/json")
			.method(method, HttpRequest.BodyPublishers.ofString(body)).build();
		assertEquals(path, 200, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
	}

	/** Runs the query reader with the connection string's extra properties and the inputs (name, value...). */
	private List<LogTarget> read(String properties, String... inputs) throws Exception
	{
		rows.clear();
		ConnectionSettings2 connection = new ConnectionSettings2("OAuthAccessToken=token;ProjectId=proj;DatasetId=ds;UseLegacySQL=false;"
			+ "PrivateEndpointNameBigQuery=" + stub.getEndpoint() + ";" + properties);
		LogTarget input = new LogTarget("_input");
		for (int i = 0; i < inputs.length; i += 2)
		{
			input.setValue(inputs[i], inputs[i + 1]);
		}
		Hashtable operations = new Hashtable();
		operations.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSQUERY", QueryReader.class);
		ExecutionContext5 context = new ExecutionContext5(null, input, (c, item) -> rows.add(item), operations);
		context.setAttribute("connection", connection);
		context.setAttribute("bigqueryaudit", new AuditLog(null, "none", 0));
		context.setAttribute("PAGEPROVIDER", (FunctionLibrary) pages::add);
		context.run(SCRIPT, "sys_query");
		return new ArrayList<LogTarget>(rows);
	}

	private static List<LogTarget> data(List<LogTarget> items)
	{
		List<LogTarget> found = new ArrayList<LogTarget>();
		for (LogTarget item : items)
		{
			if (!"true".equals(item.getValue("@isschema")))
			{
				found.add(item);
			}
		}
		return found;
	}

	@Test
	public void queryJobGivesColumnsAndRows() throws Exception
	{
		List<LogTarget> items = read("UseStorageAPI=false", "Query", "SELECT id, name FROM ds.people ORDER BY id");
		assertEquals("id", items.get(0).getValue("ColumnName"));
		assertEquals("long", items.get(0).getValue("DataTypeName"));
		assertEquals("name", items.get(1).getValue("ColumnName"));
		List<LogTarget> found = data(items);
		assertEquals(3, found.size());
		assertEquals("1", found.get(0).getValue("id"));
		assertEquals("a", found.get(0).getValue("name"));
		assertEquals("c", found.get(2).getValue("name"));
		assertTrue(pages.isEmpty());
	}

	@Test
	public void nextPageIsReadByItsPageKey() throws Exception
	{
		pages.clear();
		List<LogTarget> first = data(read("UseStorageAPI=false;PageSize=2", "Query", "SELECT id FROM ds.people ORDER BY id"));
		assertEquals(2, first.size());
		assertEquals("2", first.get(1).getValue("id"));
		assertEquals(1, pages.size());
		String key = pages.get(0);
		assertTrue(key, key.startsWith("job_"));

		pages.clear();
		List<LogTarget> second = read("UseStorageAPI=false;PageSize=2", "Query", "SELECT id FROM ds.people ORDER BY id", "rows@next", key);
		// a later page has no columns: only its rows
		assertEquals(1, second.size());
		assertEquals("3", second.get(0).getValue("id"));
		assertTrue(pages.isEmpty());
	}

	@Test
	public void storageApiQueryReadsSmallResultsInlineAndHandsOnLargeOnes() throws Exception
	{
		// under StorageThreshold the query job's own rows are read
		pages.clear();
		List<LogTarget> found = data(read("", "Query", "SELECT id FROM ds.people ORDER BY id"));
		assertEquals(3, found.size());
		assertTrue(pages.isEmpty());

		// over it the job goes on: the next page waits for the job and reads it by the Storage API
		List<LogTarget> handed = data(read("StorageThreshold=1", "Query", "SELECT id FROM ds.people ORDER BY id"));
		assertEquals(1, pages.size());
		assertEquals("bqretry|3", pages.get(0));
		for (LogTarget item : handed)
		{
			assertEquals(null, item.getValue("@iserror"));
		}
	}

	@Test
	public void passthroughQueryRunsAsAnInsertedJob() throws Exception
	{
		List<LogTarget> found = data(read("UseStorageAPI=false;QueryPassthrough=true", "Query", "SELECT COUNT(*) AS n FROM ds.people"));
		assertEquals(1, found.size());
		assertEquals("3", found.get(0).getValue("n"));
	}

	@Test
	public void sysCallInPassthroughRunsTheCallAsAQueryJob() throws Exception
	{
		rows.clear();
		ConnectionSettings2 connection = new ConnectionSettings2("OAuthAccessToken=token;ProjectId=proj;DatasetId=ds;UseLegacySQL=false;"
			+ "QueryPassthrough=true;PrivateEndpointNameBigQuery=" + stub.getEndpoint());
		LogTarget input = new LogTarget("_input");
		input.setValue("Query", "CALL 40 + 2");
		Hashtable operations = new Hashtable();
		operations.put("RSSBUS.GOOGLEBIGQUERYADOOPS.SYSCALL", CallStatement.class);
		ExecutionContext5 context = new ExecutionContext5(null, input, (c, item) -> rows.add(item), operations);
		context.setAttribute("connection", connection);
		context.setAttribute("bigqueryaudit", new AuditLog(null, "none", 0));
		context.setAttribute("PAGEPROVIDER", (FunctionLibrary) pages::add);
		context.run(BigQueryCatalog.getInstance().getScript("SYS_CALL.RSD"), "sys_call");
		// a procedure call gives no rows; the call ran as a query job of the billing project
		assertEquals(0, rows.size());
		HttpResponse<String> jobs = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
			URI.create(stub.getEndpoint() + "/bigquery/v2/projects/proj/jobs")).header("Authorization", "Bearer token").build(),
			HttpResponse.BodyHandlers.ofString());
		assertTrue(jobs.body(), jobs.body().contains("CALL 40 + 2"));
	}

	@Test
	public void failedQueryReachesTheCaller() throws Exception
	{
		try
		{
			read("UseStorageAPI=false", "Query", "SELECT nope FROM ds.missing");
			fail("a query of a missing table must fail");
		}
		catch (SqlException e)
		{
			assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("missing"));
		}
	}
}
