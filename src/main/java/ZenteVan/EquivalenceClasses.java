/*
 * Keeps jobs in disjoint groups and merges groups as pairs of jobs are linked, then answers
 * lookups over the records those jobs carry. merge joins the groups of two jobs, and
 * removeSingletons drops groups with fewer than two members. The query methods scan every group
 * for records matching a table or a column.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class EquivalenceClasses extends ArrayList<HashSet<JobHandle>>
{
  public void merge(JobHandle job1, JobHandle job2)
  {
    // The group for job2 is found or created first, so after this call job2 is always in a group
    // and job1 always ends up in that same group.
    HashSet affected = null;
    for (HashSet set : this)
    {
      if (set.contains(job2))
      {
        affected = set;
        break;
      }
    }

    if (affected == null) // no set contains second job
    {
      HashSet set = new HashSet();
      set.add(job2);
      add(set);
      affected = set;
    }

    HashSet first = null;
    for (HashSet set : this)
    {
      if (set.contains(job1))
      {
        first = set;
        break;
      }
    }

    if (first == null || first == affected) // add to the set containing job2
      affected.add(job1);
    else // move the set containing job1 into the set containing job2
    {
      // Example: with groups {a,b} and {c}, merge(a, c) copies a and b into {c}, leaving the
      // single group {c,a,b}.
      for (Iterator<JobHandle> it = (Iterator<JobHandle>) first.iterator(); it.hasNext();)
        affected.add(it.next());
      remove(first);
    }
  }
  
  public List<AuditRecord> getEntriesForAll(List<ConnectionHandle2> fromTables)
  {
    // Returns null rather than an empty list when no table yields any record.
    List<AuditRecord> ret = null;
    
    for (ConnectionHandle2 tab : fromTables)
    {
      List<AuditRecord> auditRecords = getEntries(tab);
      if(auditRecords != null)
      {
        if(ret == null)
          ret = new ArrayList<AuditRecord>();
        for(AuditRecord rec : auditRecords)
          ret.add(rec);
      }
    }
    return ret;
  }

  public List<AuditRecord> getEntries(ConnectionHandle2 srcTab)
  {
    List<AuditRecord> ret = null;

    for (HashSet<JobHandle> set : this)
    {
      for (Iterator<JobHandle> it = set.iterator(); it.hasNext();)
      {
        AuditRecord job = it.next().getRecord();
        if (!StringUtil2.equal(job.getTable().getName(), srcTab.getName()))
          continue;

        if (ret == null)
          ret = new ArrayList<AuditRecord>();
        ret.add(job);
      }
    }
    return ret;
  }

  public AuditRecord findPartner(AuditRecord job, ConnectionHandle2 srcTab)
  {
    HashSet found = null;
    AuditRecord foundJob = null;

    for (HashSet<JobHandle> set : this)
    {
      for (Iterator<JobHandle> it = set.iterator(); it.hasNext();)
      {
        AuditRecord otherJob = it.next().getRecord();
        if (StringUtil2.equal(otherJob.getColumnName(), job.getColumnName()) &&
            StringUtil2.equal(otherJob.getTable().getName(), job.getTable().getName()))
        {
          found = set;
          foundJob = otherJob;
          // The break leaves only the inner loop, so when several groups hold a match, the last
          // group scanned is the one used.
          break;
        }
      }
    }

    if (found == null)
      return null;

    for (Iterator<JobHandle> it = (Iterator<JobHandle>) found.iterator(); it.hasNext();)
    {
      AuditRecord otherJob = it.next().getRecord();
      // Compares by reference to skip the matched record itself, then returns the first other
      // member of that group whose table is srcTab.
      if (foundJob != otherJob && 
          StringUtil2.equal(otherJob.getTable().getName(), srcTab.getName()))
        return otherJob;
    }

    return null;
  }

  public void removeSingletons()
  {
    // Groups are collected first and removed after the scan, because removing from the list while
    // iterating it would throw ConcurrentModificationException.
    List toRemove = null;
    for (HashSet set : this)
    {
      if(set.size() < 2)
      {
        if(toRemove == null)
          toRemove = new ArrayList();
        toRemove.add(set);
      }
    }
    if(toRemove != null)
    for(Iterator i = toRemove.iterator(); i.hasNext();)
    {
      remove((HashSet)i.next());
    }
  }
}
