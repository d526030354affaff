package ZenteVan;

/**
 * A keyed map used to store transforms from the parser.
 */
class TableMapping
{
  /**
   * keys and values are parallel lists: index i in one belongs to index i in the other. aliasKeys
   * and aliasValues follow the same rule.
   */
  private TransformList   keys        = new TransformList();
  private TransformList   values      = new TransformList();
  private TransformList   aliasKeys   = new TransformList();
  private TransformList   aliasValues = new TransformList();
  private TransformStack  buffer      = new TransformStack();
  private boolean         dirty;
  private int             position;

  /**
   * Constructor.
   */
  public TableMapping()
  {
    reset();
  }

  /**
   * Resets the mapping so it can be reused.
   */
  public void reset() 
  {
    keys.clear();
    values.clear();
    aliasKeys.clear();
    aliasValues.clear();
    buffer.clear();

    dirty     = false;
    // -1 means no position has been recorded.
    position  = -1;
  }

  /**
   * Returns the current table name.
   */
  public String getText()
  {
    return buffer.getValue();
  }

  /**
   * Sets the base table used in the mapping.
   */
  public void setText(String name)
  {
    buffer.setValue(name);
  }
  
  /**
   * Returns true if the table have been used in a mapping.
   */
  public boolean isDirty()
  {
    return this.dirty;
  }

  /**
   * Marks the table as dirty if used in a query.
   */
  public void setDirty(boolean value)
  {
    this.dirty = value;
  }

  /**
   * Adds a value for the specified key.
   */
  public void addMapping(String key, String value)
  {
    // Duplicate keys are kept. Lookups return the value of the first one added.
    keys.add(key);
    values.add(value);
  }

  /**
   * Adds an alias key mapping.
   */
  public void addAliasMapping(String key, String value)
  {
    aliasKeys.add(key);
    aliasValues.add(value);
  }

  /**
   * Searches for the key mapping and returns it if found.
   */
  public boolean findValue(String key, TransformStack out)
  {
    return lookupValue(keys, values, key, out);
  }

  /**
   * Searches the key mapping and returns it if found.
   */
  public static boolean lookupValue(
    TransformList keys, 
    TransformList vals, 
    String key, 
    TransformStack out)
  {
    // The search is a linear scan using TransformStack.equals against each stored key. The first
    // match wins.
    TransformStack search = new TransformStack();
    search.setValue(key);
    for (int ii = 0; ii < keys.size(); ii++)
    {
      if (search.equals(keys.get(ii)))
      {
        // out is written only on a match; when false is returned it keeps its previous value.
        out.setValue(vals.get(ii));
        return true;
      }
    }
    return false;
  }

  /**
   * Searches for the key alias and returns the actual name if found.
   */
  public boolean findAlias(String key, TransformStack out)
  {
    TransformStack search = new TransformStack();
    search.setValue(key);
    for (int ii = 0; ii < aliasKeys.size(); ii++)
    {
      if (search.equals(aliasKeys.get(ii)))
      {
        out.setValue(aliasValues.get(ii));
        return true;
      }
    }
    return false;
  }

  /**
   * Searches the list of aliases based on stripping the prefix. As soon as a match
   * is found, the name is returned. Note that this will not be able to distinguish
   * between project:dataset.table vs. project:t0.table.
   */
  public boolean findByPrefix(String key, TransformStack out)
  {
    // Need to strip prefix from key
    TransformStack search = new TransformStack();
    TransformStack cmp    = new TransformStack();

    search.setValue(key);
    // Everything up to the first colon is stripped, so "p:ds.tbl" is compared as "ds.tbl".
    int x = search.indexOf(":");
    if (x >= 0) search.removePrefix(x + 1);

    for (int ii = 0; ii < aliasKeys.size(); ii++)
    {
      // Stored alias keys are stripped the same way. "a:ds.tbl" and "b:ds.tbl" both match
      // "ds.tbl", and the one added first wins.
      cmp.setValue(aliasKeys.get(ii));
      x = cmp.indexOf(":");
      if (x >= 0) cmp.removePrefix(x + 1);
  
      if (search.equals(cmp.getValue()))
      {
        out.setValue(aliasValues.get(ii));
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the position of the table in the list of parsed tables (useful in 
   * case we need to backtrack and redo it).
   */
  public int getPosition()
  {
    return position;
  }

  /**
   * Sets the position of the table (see getPosition).
   */
  public void setPosition(int value)
  {
    this.position = value;
  }

  /**
   * Copies the table keys to the list.
   */
  public void copyKeysTo(TransformList list)
  {
    // Duplicate keys are copied as well.
    copyKeys(list, false);
  }

  /**
   * Copies the values that are not yet in the target list, ignoring the keys
   * (for use in table rollups).
   */
  public void copyMissingValues(TransformList list)
  {
    for (int ii = 0; ii < this.values.size(); ii++)
    {
      // A value already in the list is not added again. A value repeated in this mapping is added
      // only once.
      if (list.indexOf(this.values.get(ii)) == -1)
        list.add(this.values.get(ii));
    }
  }

  /**
   * Adds the existing keys to the specified list. If the unique flag
   * is set, it will make sure there are no duplicates.
   */
  public void copyKeys(TransformList list, boolean unique)
  {
    for (int ii = 0; ii < this.keys.size(); ii++)
    {
      if (!unique || list.indexOf(this.keys.get(ii)) == -1)
        list.add(this.keys.get(ii));
    }
  }

  /**
   * Adds the alias keys to the specified list.
   */
  public void copyAliasKeys(TransformList list)
  {
    // Copies every alias key, duplicates included.
    for (int ii = 0; ii < aliasKeys.size(); ii++)
      list.add(aliasKeys.get(ii));
  }

  /**
   * Returns a string containing the formatted table mapping.
   */
  public String toString()
  {
    // Example: table "t" gives "t: " followed by the key list's own text.
    TransformStack t = new TransformStack();
    t.setValue(this.buffer.toString());
    t.append(": ");
    t.append(keys.toString());
    return t.toString();
  }
}
