package ZenteVan;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////////
// RecordList
//////////////////////////////////////////////////////////////////////////////
class RecordList
{
   public Vector<RecordEntry> records = new Vector<RecordEntry>();

   public void readRecords(AsnReader rFrom)
   {
      for (rFrom.beginSequence(); rFrom.hasMore();)
      {
         RecordEntry rec = new RecordEntry();
         rec.read(rFrom);
         records.add(rec);
      }
      rFrom.endSequence();
   }
}
