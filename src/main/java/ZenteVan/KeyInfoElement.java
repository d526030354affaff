/*
 * Decodes a sequence of a type OID and an optional [0]-wrapped value into oid, value and, for one
 * specific OID, parameters.
 */
package ZenteVan;

class KeyInfoElement {

  public void decode(AsnReader r) {
    r.enterSequence();

    // now decode the type OID
    oid = r.readOid();

    // now decode the value (if any)
    if (r.hasMore()) {
      r.enterTag(0xA0);

      if (oid.equals("1.2.840.113549.1.9.16.1.4")) {
        r.enterTag(4);
        // Marking before parsing lets readMarked return the raw bytes the record was read from.
        r.markPosition();

        parameters = new DocumentRecord();
        parameters.readFrom(r);

        value = r.readMarked();

        r.exitTag();
      } else {
        value = r.readRawElement();
      }

      r.exitTag();
    }

    r.exitSequence();
  }

  public String oid = "";
  public byte[] value = null;
  public DocumentRecord parameters = null;
}
