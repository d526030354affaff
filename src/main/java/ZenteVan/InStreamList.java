package ZenteVan;

/**
 * The input streams of a coder (see OutputSinkList for the output streams).
 */
class InStreamList extends ItemListBase
{
    public StreamView itemAt(final int i)
    {
        return (StreamView)items.get(i);
    }
}
