/*
 * Source of a long current time that also has a reset operation.
 */
package ZenteVan;

abstract interface TickSource
{
  public abstract void reset()
    throws RuntimeException;
  
  public abstract long currentTime();
}
