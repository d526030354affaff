package ZenteVan;

/** A SqlException with a message only (no code), e.g. a buffer that cannot grow or a bad setting. */
public class BufferFullException extends SqlException
{
   public BufferFullException(String message)
   {
      super("", message);
   }
}
