package ZenteVan;

import java.util.Hashtable;

/**
 * The SQL modes a dialect offers: named sets of provider settings (registerModes), and the one a
 * connection works in (getDefaultMode, read from the connection's settings).
 */
abstract class DialectModeBase {
	private final Hashtable<String, ProviderCapabilities> modes = new Hashtable<String, ProviderCapabilities>();
	private TableMetadataSource context;

	/** Registers the modes with register(name, settings). */
	public abstract void registerModes();

	/** The name of the mode the connection (getContext) works in. */
	protected abstract String getDefaultMode();

	protected void register(String name, ProviderCapabilities settings) {
		modes.put(name.toLowerCase(), settings);
	}

	/** The settings of the connection the mode is chosen for. */
	protected TableMetadataSource getContext() {
		return context;
	}

	/**
	 * The provider settings of the mode the connection works in; the provider's own settings
	 * (ProviderRegistry.settings) for a mode that has none registered.
	 */
	public ProviderCapabilities getMode(TableMetadataSource context) {
		this.context = context;
		if (modes.isEmpty()) {
			registerModes();
		}
		ProviderCapabilities mode = modes.get(getDefaultMode().toLowerCase());
		return mode != null ? mode : ProviderRegistry.settings;
	}
}
