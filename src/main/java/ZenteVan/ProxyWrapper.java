package ZenteVan;

/** A JDBC object that wraps another one (unwrap / isWrapperFor go through it). */
public interface ProxyWrapper
{
   <T> T getImpl();

   boolean isProxyFor(Class<?> type);
}
