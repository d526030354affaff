package ZenteVan;

/** Error codes carry their group in the bits above the lower 16 (0x60004: group 6, SQL). */
public final class ErrorCodes
{
   private ErrorCodes()
   {
   }

   public static int groupOf(int code)
   {
      return (code >> 16) & 0xFFFF;
   }
}
