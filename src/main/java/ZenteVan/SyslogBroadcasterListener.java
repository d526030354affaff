package ZenteVan;

/**
 * What a SyslogBroadcaster's user implements to receive its events.
 */
public interface SyslogBroadcasterListener extends SyslogBroadcasterEvents {
}
