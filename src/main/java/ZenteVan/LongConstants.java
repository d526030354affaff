/*
 * Static long fields holding 0, -1 and 1; they are not final.
 */
package ZenteVan;

class LongConstants {
  public static long zero = 0;
  public static long minusOne = -1;
  public static long one = 1;
}
