package ZenteVan;

import java.util.EnumMap;

/**
 * The provider settings a projection runs with: those of the session, with some set otherwise for
 * this run (setOption), over the columns its source gives.
 */
public class SourceOptions
{
	private final ConnectionSettings2 session;
	private final ColumnInfo[] columns;
	private final EnumMap<ConnectionSetting, Object> options = new EnumMap<ConnectionSetting, Object>(ConnectionSetting.class);

	public SourceOptions(ConnectionSettings2 session, Object source, ColumnInfo[] columns)
	{
		this.session = session;
		this.columns = columns;
	}

	public void setOption(ConnectionSetting setting, Object value)
	{
		options.put(setting, value);
	}

	/** The value of a setting for this run: set here, else the session's. */
	public Object getOption(ConnectionSetting setting)
	{
		if (options.containsKey(setting))
			return options.get(setting);
		return session == null ? null : session.getParameter(setting);
	}

	public ColumnInfo[] getColumns()
	{
		return columns;
	}
}
