package ZenteVan;

class OneOfField
{
   public UntaggedField primaryField = null;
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
         primaryField = new UntaggedField();
         primaryField.read(rFrom);
      }
   }
}
