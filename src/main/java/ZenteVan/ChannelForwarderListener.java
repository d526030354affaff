package ZenteVan;

/**
 * The handler of a ChannelForwarder's events (the same events as ChannelForwarderEvents).
 */
public interface ChannelForwarderListener extends ChannelForwarderEvents {
}
