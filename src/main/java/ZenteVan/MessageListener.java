package ZenteVan;

/**
 * What a ForwardingLogger's user implements to receive the events of its LogClient.
 */
public interface MessageListener extends MessageHandler {
}
