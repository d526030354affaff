package ZenteVan;

/**
 * A listener a row cursor tells about its rows (RowSource.addListener): it takes one value and
 * may throw.
 */
public interface ThrowingConsumer
{
	void accept(Object value) throws Exception;
}
