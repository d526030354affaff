package ZenteVan;

/**
 * Receives the values the connection-string builder's editors commit: the property's name
 * and the value typed or chosen for it.
 */
interface ValueSink {

    void valueChanged(String name, String value);
}
