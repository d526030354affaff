package ZenteVan;

/**
 * An adaptation of the named choice list adapted for the case of catalogs.
 */
public class CatalogList extends AbstractNamedList
{
  /**
   * A simple constructor that passes the catalog list to our collection.
   */
  public CatalogList(NamedChoice[] catalogs)
  {
    super(catalogs);
  }

  /**
   * Constructor.
   */
  public CatalogList()
  {
    // Starts with no catalogs.
    super(new NamedChoice[0]);
  }

  /**
   * Gets the catalog at the specified position.
   */
  public NamedChoice get(int index)
    throws SqlException
  {
    return (NamedChoice)getItem(index);
  }

  /**
   * Returns the array that's encompassed by this list.
   */
  public NamedChoice[] toArray()
    throws Exception
  {
    return (NamedChoice[])items.toArray(new NamedChoice[items.size()]);
  }

  /**
   * Returns the index of the catalog or -1 if not found.
   */
  public int indexOfCatalog(String name)
  {
    // The count is read once. An item whose lookup throws is skipped and does not end the search.
    // The first name matching without regard to case wins.
    int count = count();
    for (int ii = 0; ii < count; ii++)
    {
      try
      {
        if (StringUtil.equalsIgnoreCase(name, get(ii).getName()))
          return ii;
      }
      catch (Exception ex) { }
    }
    return -1;
  }

  public int compareCatalogs(NamedChoice obj1, NamedChoice obj2)
  {
    // Null sorts before any catalog, and two nulls compare equal.
    if (obj1 != null)
    {
      if (obj2 != null)
        return compareNames(obj1.getName(), obj2.getName());
      return 1;
    }
    else if (obj2 != null) 
      return -1;
    return 0;
  }

  protected String nameOf(NamedChoice cat)
  {
    return cat.getName();
  }

  protected String nameFor(NamedChoice cat, String field)
  {
    // Only the CatalogName column has a value. Every other column yields an empty string, never
    // null.
    if (StringUtil.equalsIgnoreCase("CatalogName", field))
      return cat.getName();
    return "";
  }

  @Override
  protected String getColumnValue(Object oNode, String name)
  {
    return nameFor((NamedChoice)oNode, name);
  }

  @Override
  protected String getItemName(Object oNode)
  {
    return nameOf((NamedChoice)oNode);
  }

  @Override
  public int compare(Object oLeft, Object oRight)
  {
    return compareCatalogs((NamedChoice)oLeft, (NamedChoice)oRight);
  }
}
