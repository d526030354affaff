package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/**
 * The file-system rules of the files area: listing depth, location URL parameters, entry
 * names.
 */
public class FileSystemRulesTest
{
	@Test
	public void depthCountsDirectoriesBelowTheBase()
	{
		assertEquals(0, ConnectionStrings.depth("/data/", new RemoteFileTask(null, "/data/a.csv", true)));
		assertEquals(1, ConnectionStrings.depth("/data", new RemoteFileTask(null, "data/2024/a.csv", true)));
		assertEquals(2, ConnectionStrings.depth("", new RemoteFileTask(null, "x/y/z/", false)));
	}

	@Test
	public void locationParametersAndEntryNames()
	{
		HashMap<String, String> props = new HashMap<String, String>();
		ConnectionStrings.parseProperties("/in/box;type=a; user = ann", props);
		ConnectionStrings.setDefaults(props, "");
		assertEquals("/in/box", props.get("path"));
		assertEquals("a", props.get("type"));
		assertEquals("ann", props.get("user"));
		assertEquals("", props.get("port"));

		RemoteFileTask dir = new RemoteFileTask(null, "data/2024/", null, false);
		assertEquals("2024", dir.getName());
		assertTrue(dir.isDirectory());
		assertFalse(dir.isFile());
	}
}
