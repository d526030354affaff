/*
 * Reads a sequence of ASN elements into a vector, appending to whatever the vector already holds.
 */
package ZenteVan;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////
// RecordList
//////////////////////////////////////////////////////////////////////////////
class RecordList
{
   public Vector<AsnElement> records = new Vector<AsnElement>();

   public void readRecords(AsnReader rFrom)
   {
      // Elements are read until the reader reports no more, and then the sequence is closed; an
      // empty sequence adds nothing.
      for (rFrom.beginSequence(); rFrom.hasMore();)
      {
         AsnElement rec = new AsnElement();
         rec.readFrom(rFrom);
         records.add(rec);
      }
      rFrom.endSequence();
   }
}
