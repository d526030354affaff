package ZenteVan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * JsonWriter2 as the one JSON writer (issue #20): the REST request bodies' calls (name, stringValue,
 * booleanValue, rawValue, endScope, close) and a nested Avro value written as JSON (beginObject(name),
 * beginArray(name), writeValue(name, schema, value), getJson, reset), each as JsonWriter and JsonWriter4 wrote it.
 */
public class JsonWriter2Test
{
	@Test
	public void requestBodyScopesEndAndCloseWithEscapedStrings()
	{
		JsonWriter2 json = new JsonWriter2();
		json.beginObject().name("kind").stringValue("bigquery#job").name("jobReference").beginObject()
			.name("projectId").stringValue("p\"1").endScope()
			.name("list").beginArray().stringValue("a\nb").stringValue(null).endScope()
			.name("dryRun").booleanValue(false).name("maxResults").rawValue("10")
			.name("configuration").beginObject().name("query").beginObject().name("query").stringValue("");
		json.close();
		assertEquals("{\"kind\":\"bigquery#job\",\"jobReference\":{\"projectId\":\"p\\\"1\"},\"list\":[\"a\\nb\",null],"
			+ "\"dryRun\":false,\"maxResults\":10,\"configuration\":{\"query\":{\"query\":\"\"}}}", json.toString());
	}

	@Test
	public void avroValueWithKeywordObjectsBytesAndNulls()
	{
		JsonWriter2 json = new JsonWriter2();
		json.beginArray(null);
		json.beginObject(null);
		json.writeValue("s", new PrimitiveAvroSchema(AvroType.CString), "x\"y");
		json.writeValue("b", new PrimitiveAvroSchema(AvroType.Bytes), new byte[] { 1, 2, (byte) 250 });
		json.writeValue("n", new PrimitiveAvroSchema(AvroType.CLong), 42L);
		json.writeValue("z", new PrimitiveAvroSchema(AvroType.CString), null);
		// a synthetic name right after an object start is merged into it
		json.beginObject("rec");
		json.beginObject("__wrapped");
		json.writeValue("i", new PrimitiveAvroSchema(AvroType.Int), 7);
		json.endObject();
		json.endObject();
		// a keyword name elsewhere opens an object without its name
		json.beginObject("INTERVAL");
		json.writeValue(null, new PrimitiveAvroSchema(AvroType.Double), 1.5);
		json.endObject();
		json.beginArray("arr");
		json.writeValue(null, new PrimitiveAvroSchema(AvroType.CLong), 1L);
		json.writeValue(null, new PrimitiveAvroSchema(AvroType.Null), 2L);
		json.endArray();
		json.endObject();
		json.endArray();
		assertEquals("[{\"s\":\"x\\\"y\",\"b\":\"AQL6\",\"n\":42,\"z\":null,\"rec\":{\"i\":7},{1.5},\"arr\":[1,null]}]",
			json.getJson());

		json.reset();
		json.beginObject(null);
		json.endObject();
		assertEquals("{}", json.getJson());
	}
}
