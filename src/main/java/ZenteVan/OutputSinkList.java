/*
 * Typed view over ItemList that casts each stored item to OutputSink.
 */
package ZenteVan;

class OutputSinkList extends ItemList
{
    public OutputSink itemAt(final int i)
    {
        return (OutputSink)items.get(i);
    }
}
