/*
 * Holds a text value and a byte payload, refilled from an AsnReader by reading the string and then
 * the bytes inside one tagged element.
 */
package ZenteVan;

class StateSnapshot
{
    public String text = "";
    public byte[] payload = SystemConstants.EMPTY_BYTES;

    public void restoreFrom(AsnReader reader, int expectedTag)
    {
        reader.enterTag(expectedTag);
        this.text = reader.readString();
        this.payload = reader.readBytes();
        reader.exitTag();
    }
}
