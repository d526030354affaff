package ZenteVan;

/**
 * Creates the threads the driver starts itself (TaskPool workers). The factory
 * can be replaced where the host wants to supply its own threads.
 */
public class ThreadSupport
{
  public interface Factory
  {
    Thread create(Runnable target);
  }

  public static Factory factory = new Factory()
  {
    @Override
    public Thread create(Runnable target)
    {
      return new Thread(target);
    }
  };
}
