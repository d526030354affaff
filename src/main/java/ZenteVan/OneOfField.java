/*
 * Reads one of two alternatives from an ASN reader, chosen by the next tag: tag 160 fills
 * secondaryField, and any other tag fills primaryField.
 */
package ZenteVan;

class OneOfField
{
   public AsnElement primaryField = null;
   public ContentRecord secondaryField = null;

   public void readField(AsnReader rFrom)
   {
      int ft = rFrom.readTag();
      if (ft == 160)
      {
         secondaryField = new ContentRecord();
         secondaryField.readFrom(rFrom, ft);
      }
      else
      {
         primaryField = new AsnElement();
         primaryField.readFrom(rFrom);
      }
   }
}
