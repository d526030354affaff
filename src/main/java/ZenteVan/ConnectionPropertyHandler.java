package ZenteVan;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Provides the settings of a connection as property values.
 */
public class ConnectionPropertyHandler implements PropertyAccessor
{
	
	ConnectionSettings2 connection;
	
	/**
	 * Constructor.
	 */
	public ConnectionPropertyHandler (ConnectionSettings2 connection)
	{
		this.connection = connection;
	}
	
	/**
	 * Get the values of the specified property.
	 * 
	 * @param name			Name of the property.
	 * @return				Values of the property.
	 */
	@SuppressWarnings("unchecked")
	public Vector getValues(String name)
	{
		String value = null;
		
		// "_hashcode" must match exactly, while "connectionobject" matches in any case.
		if (name.equals ("_hashcode"))
		{
			value = connection.getHashCode();
		}
		
		else if (name.equalsIgnoreCase ("connectionobject"))
		{
			value = connection.get("connectionobject");
		}
		
		else if (name.equals ("_defaultlocation"))
		{
			// Get the path. If the path is blank, we compute the 
			// default location based on the parent path of the 
			// full path of the connection file.
			value = connection.get("Location");

			// With an empty Location, the parent directory of _filepath is used; if that lookup
			// throws, the null or empty value is kept.
			if (value == null || value.length() <= 0)
			{
				try
				{
					String connectionFile = connection.get("_filepath");
					File f = new File (connectionFile);
					value = f.getParent();
				}
				catch(Exception ex)
				{
				}
			}
			else if (value.startsWith("file://"))
				value = StringUtil.fileUrlToPath(value);
		}
		
		else
		{
		    // Look up the setting by name.
		    value = connection.get (name);
		}

		// A missing value gives null, not an empty Vector; otherwise the Vector holds exactly one
		// string.
		if (null == value)
			return null;
		
		Vector<String> values = new Vector<String>();
		values.add(value);
		return values;
	}

	public String setValue(String name, String value)
	{
		// Only names starting with "_" can be set, and "_hashcode" never can; null means nothing
		// was stored.
		if (name.startsWith ("_") && ! name.equals ("_hashcode"))
		{
			connection.setProperty (name, (Object) value);
			return value;
		}
		else
			return null;
	}
	
	/**
	 * Get the names of all properties.
	 * 
	 * @return				All of the property names.
	 */
	public String[] getNames()
	{
		List<String> properties = connection.getPropertyNames();
		// "connectionobject" is added to the list because getValues answers for it.
		properties.add("connectionobject");
		return properties.toArray(new String[properties.size()]);
	}
	
	
	/**
	 * @see PropertyAccessor#getName()
	 */
	public String getName ()
	{
		return ("_connection");
	}
	
}	// class ConnectionPropertyHandler
