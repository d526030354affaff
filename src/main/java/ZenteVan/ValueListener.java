/*
 * A single callback that receives a string key and its EntryValue.
 */
package ZenteVan;

interface ValueListener
{
  public void handleEvent(String key, EntryValue value);
}
