/*
 * Stores named values in a list searched by linear scan with null-safe name comparison, so null
 * works as a name. setEntry overwrites the value of a matching entry or appends a new one, which
 * keeps names unique through setEntry.
 */
package ZenteVan;

import java.util.ArrayList;

final class EntryRegistry2 {

    public final ArrayList<NamedEntry> entries = new ArrayList<>();

    public synchronized NamedEntry findEntry(String name) {
        for (NamedEntry e : entries) {
            if (StringUtil.equalsNullSafe(name, e.name)) {
                return e;
            }
        }
        return null;
    }

    synchronized public void setEntry(String name, EntryValue value) {
        NamedEntry e = findEntry(name);
        if (e != null) {
            e.value = value;
        } else {
            e = new NamedEntry();
            e.name = name;
            e.value = value;
            entries.add(e);
        }
    }
}
