/*
 * Public holder of flags and handlers; getForScope returns globalHandler only for an owner equal
 * to "GLOBAL" in any case, otherwise localHandler, including for null.
 */
package ZenteVan;

class ScopedSettings {

	public boolean useGlobalFlag;
	public boolean useLocalFlag;
	public SettingsHandler globalHandler;
	public SettingsHandler localHandler;
	public SessionHandler sessionHandler;
	public StatementHandler statementHandler;
	public EntryValue entryValue;
	public static byte[] defaultBytes = null;

	public SettingsHandler getForScope(final String owner) {
		if ((owner == null || !owner.equalsIgnoreCase("GLOBAL"))) {
			return (localHandler);
		}
		return (globalHandler);
	}

}
