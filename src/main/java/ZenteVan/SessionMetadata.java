package ZenteVan;

/**
 * Listener a SessionChannel keeps for its session (no events are fired at present).
 */
public interface SessionMetadata
{
}
