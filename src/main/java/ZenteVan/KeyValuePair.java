/*
 * Holds one key and value read from an ASN.1 SEQUENCE of two strings; both are empty before
 * readFrom.
 */
package ZenteVan;

/*
   KeyValuePair ::= {SEQUENCE} -- Common
   {
       key   Text,
       value Text
   }
*/
class KeyValuePair
{

    public String key      = "";
    public String value    = "";


    public void readFrom(AsnReader subReader)
    {
        subReader.beginSequence();
        key = subReader.readString();
        value = subReader.readString();
        subReader.endSequence();
    }
}
