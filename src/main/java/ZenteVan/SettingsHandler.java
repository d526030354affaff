package ZenteVan;

/**
 * Handles the settings of one scope (the global scope or a local one); ScopedSettings chooses
 * the handler for a scope name.
 */
public interface SettingsHandler {
}
