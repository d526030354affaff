package ZenteVan;

/** Listener of a PfxStore: receives the events of its store engine. */
public interface StoreListener extends StoreEventSink
{
}
