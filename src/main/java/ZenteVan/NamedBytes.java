/*
 * Decodes an implicitly tagged OID name and octet-string value; both default to empty.
 */
package ZenteVan;

class NamedBytes {
  public String name = "";
  public byte[] value = SystemConstants.EMPTY_BYTES;

  public void decode(AsnReader r, int implicitTag) {
    r.enterTag(implicitTag);

    name = r.readOid();
    value = r.readOctetString();

    r.exitTag();
  }
}
