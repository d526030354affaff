package ZenteVan;

/**
 * Engine of a ForwardingHandler2: holds the store's settings and reports each of
 * them by name through getString.
 */
public class EngineCore
{
	/** Set while the owner assigns the default values */
	public boolean initializing = false;

	private EventListener events;
	private Object owner;

	private boolean allowNulls = false;
	private int capacity = 0;
	private boolean strict = false;
	private int mode = 0;
	private boolean readOnly = false;

	public EngineCore(EventListener events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setAllowNulls(boolean allowNulls)
	{
		this.allowNulls = allowNulls;
	}

	public void setCapacity(int capacity)
	{
		if (capacity < 0)
			throw new As3Exception(201, "Invalid value for Capacity: " + capacity + ".");
		this.capacity = capacity;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	/**
	 * Returns the value of a setting by its name (case does not matter).
	 */
	public String getString(String key)
	{
		String n = (key == null) ? "" : key.trim();
		if (n.equalsIgnoreCase("AllowNulls"))
			return allowNulls ? "True" : "False";
		if (n.equalsIgnoreCase("Capacity"))
			return String.valueOf(capacity);
		if (n.equalsIgnoreCase("Strict"))
			return strict ? "True" : "False";
		if (n.equalsIgnoreCase("Mode"))
			return String.valueOf(mode);
		if (n.equalsIgnoreCase("ReadOnly"))
			return readOnly ? "True" : "False";
		throw new As3Exception(204, "Unknown setting: " + n + ".");
	}
}
