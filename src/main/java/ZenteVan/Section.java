/*
 * Reads a sequence holding an int count followed by a SchemaMessage, consuming the sequence's
 * begin and end around them.
 */
package ZenteVan;

class Section {

    public int count = 0;

    SchemaMessage payload = new SchemaMessage();

    public void readFrom(AsnReader reader)
    {
        reader.beginSequence();
        count = reader.readInt();
        payload.readFrom(reader);
        reader.endSequence();      
    }
}
