/*
 * Handler contract that adds receiving a type code, length and boolean flag array.
 */
package ZenteVan;

public abstract interface ResultHandler extends BaseHandler
{
  public abstract void handleFlags(int typeCode, int length, boolean[] flags);
}
