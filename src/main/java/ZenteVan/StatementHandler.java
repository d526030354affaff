package ZenteVan;

/**
 * Handles the statements of a scope's session (held by ScopedSettings).
 */
public interface StatementHandler {
}
