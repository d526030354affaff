package ZenteVan;

import java.net.URL;

/**
 * A resource found by a script class provider: its name and where to read it.
 */
public class ResourceEntry
{
	/** The name the resource was asked for. */
	public String uri;

	/** Where the resource is read from. */
	public URL url;

	public ResourceEntry(String uri, URL url)
	{
		this.uri = uri;
		this.url = url;
	}
}
