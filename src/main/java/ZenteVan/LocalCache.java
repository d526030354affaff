package ZenteVan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
   LocalCache has methods to facilitate adding, getting, and removing
   objects from a local cache of name-value pairs.  In addition to these
   methods, LocalCache also tracks the state of the local cache.

   If the state is Empty, then nothing has been added to the local cache.
   
   If the state is Full, lookups return a list even when nothing was found.

   If the state is Partial, some entries have been removed, and lookups that
   find nothing return null.

   <p><b>NOTE:</b> Keys are normalized before use.

 */

class LocalCache
{
  /**
   * Removing a key replaces this map instead of changing it, so an iteration over the old map is
   * not affected.
   */
  private Map entries;

  private String name;
  
  public FillState state;
  
  private FilterState owner;

  /**
     Creates a new LocalCache object.

     @param name name of the cache
     @param owner owner of the cache
  */
  public LocalCache(String name, FilterState owner) 
  {
    this.name = name;
    // Insertion order is kept, so the first entry is the oldest.
    entries = Collections.synchronizedMap(new LinkedHashMap());
    this.owner = owner;
    state = FillState.Empty;

  }

  /** 
     Adds the given name-value pair to the local cache.

     @param key the key used add the item to the local cache.
     @param value the value that is added to the local cache.
  */
  public void put(String key, Object value)
  {
    // Only remove and the constructor change the state; put leaves it as it is.
    key = StringUtil.normalizeKey(key);
    //See if we already have it and, if so, remove it (and put it again) so that
    //the entries will be in the right order (for determining oldest entries).
    if (entries.containsKey(key))
    {
      entries.remove(key);
      entries.put(key, value);
    } 
    else
    {
      entries.put(key, value);
    }

  }  

  /**
     Gets the information associated with key from the local cache.

     @param key the key used to get the item from the local cache.
     If the key is null, all of the values from the cache are collected,
     but they are only returned when the state is Full.

     @return List of requested values, or null if the state is not Full and
     the key is null or nothing associated with the key could be found.
  */
  public List<Object> get(String key)
  {
    List retVal = new ArrayList();
    //If the key is null, return a list of all of the items
    if (key == null)
    {
      // Iterating a synchronizedMap requires holding its lock by hand.
      synchronized(entries)
      {
        for (Iterator i = entries.entrySet().iterator(); i.hasNext(); ) 
        {
          Map.Entry e = (Map.Entry) i.next();
          retVal.add(e.getValue());
        }
      }
    }
    else
    {
      String temp = StringUtil.normalizeKey(key);
      if (entries.containsKey(temp))
      {
        retVal.add(entries.get(temp));
      }
    }
    // Unless the state is Full, a null key and an empty result both give null; when Full, a list
    // comes back even if it is empty.
    if (key == null && state != FillState.Full) 
      return null;
    if (retVal.size() == 0 && state != FillState.Full)
      return null;
    return retVal;

  }

  /**
     Removes the name value pair associated with the given key and sets the
     state to Partial.

     @param key key to remove
     If the key is null, all of the values from the cache will be removed, and the state will be set to Empty
  */
  public void remove(String key)
  {
    if (key == null)
    {
      //Empty out the queues
      entries = Collections.synchronizedMap(new LinkedHashMap());
      state = FillState.Empty;
    }
    else
    {
      // Copy-on-write. The state becomes Partial even when the key was absent.
      key = StringUtil.normalizeKey(key);

      //Not thread safe, do copy
      Map copy = Collections.synchronizedMap(new LinkedHashMap(entries));
      copy.remove(key);
      entries = copy;

      state = FillState.Partial;
    }

  }

}
