package ZenteVan;

/**
 * Engine of a ProtocolAdapter: keeps its settings, read and set by name through config.
 */
public class ProtocolEngine
{
	/** Set while the owner applies its defaults. */
	public boolean initializing = false;

	private final Object events;
	private final Object owner;
	private final ComponentSettings settings = new ComponentSettings();

	public ProtocolEngine(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setActive(boolean value)
	{
		settings.set("Active", value);
	}

	/** Reads ("Name") or sets ("Name=Value") a setting by name. */
	public String config(String text)
	{
		return settings.config(text);
	}
}
