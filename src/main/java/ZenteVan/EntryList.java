/*
 * Reads and writes a set of attribute type-and-value entries through the ASN reader and writer,
 * and compares two lists without regard to entry order.
 */
package ZenteVan;

import java.util.Vector;

class EntryList {
  public Vector<AsnAttributeTypeAndValue> entries = new Vector();

  public void read(AsnReader ais) {
    // Entries are read until the reader reports no more inside the set; read appends, so entries
    // already present are kept.
    ais.beginSet();
    while (ais.hasMore()) {
      AsnAttributeTypeAndValue atv = new AsnAttributeTypeAndValue();
      atv.readFrom(ais);
      entries.add(atv);
    }
    ais.endSet();
  }
  
  public void write(AsnBuilder aos) {
    aos.startSet();
    // Entries are written in list order.
    for (int i = 0; i < entries.size(); i++) {
      ((AsnAttributeTypeAndValue) entries.get(i)).writeTo(aos);
    }
    aos.endSet();
  }
  
  @Override
  public boolean equals(Object obj)  {
    if (!(obj instanceof EntryList)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    EntryList el = (EntryList)obj;
    
    int sz1 = entries.size();
    int sz2= el.entries.size();
    if (sz1 != sz2)
    {
      return false;
    }
    
    // Each entry here must equal some entry of the other list at any position, e.g. [A, B] and [B,
    // A] are equal; the inner bound sz1 is the other list's size too, since the sizes matched.
    for (int i = 0; i < sz1; i++) {
      AsnAttributeTypeAndValue atv2, atv1 = (AsnAttributeTypeAndValue)entries.get(i);
      boolean found = false;
      for (int j = 0; j < sz1; j++) {
        atv2 = (AsnAttributeTypeAndValue)el.entries.get(j);
        if (atv1.equals(atv2)) {
          found = true;
          break;
        }
      }

      if (!found) {
        return false;
      }
    }
    return true;
  }
  
}
