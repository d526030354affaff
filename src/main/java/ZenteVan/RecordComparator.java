/*
 * KeyedSet of Rule items that imposes no order and no keys: each comparison returns 0 and each key
 * is null. getItems returns the items as an array.
 */
package ZenteVan;

public class RecordComparator
  extends KeyedSet
{
  public RecordComparator()
  {
    super(new Rule[0]);
  }
  
  public Rule[] getItems()
  {
    return this.items.toArray(new Rule[this.items.size()]);
  }
  
  public int compareRules(Rule item1, Rule r2)
  {
    return 0;
  }
  
  protected String keyOf(Rule r)
  {
    return null;
  }
  
  protected String getKey(Object obj)
  {
    return keyOf((Rule)obj);
  }
  
  public int compare(Object obj1, Object obj2)
  {
    return compareRules((Rule)obj1, (Rule)obj2);
  }
}
