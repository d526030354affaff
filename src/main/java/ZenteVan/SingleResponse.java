/*
 * Decodes one status entry of the ASN.1 SingleResponse shown below from the reader into public
 * fields: the certificate id, a status code, the update times and the optional extensions.
 */
package ZenteVan;

import java.util.Vector;

class SingleResponse {
  public CertId certId = new CertId();
  public int status;
  public String thisUpdate = "";
  public String nextUpdate = null;
  public Vector<Extension> extensions = null;
  public RevokedInfo revokedInfo = null;

  //SingleResponse ::= SEQUENCE {
  // certID                       CertID,
  // certStatus                   CertStatus,
  // thisUpdate                   GeneralizedTime,
  // nextUpdate         [0]       EXPLICIT GeneralizedTime OPTIONAL,
  // singleExtensions   [1]       EXPLICIT Extensions OPTIONAL }
  public void decode(AsnReader r) {
    r.beginSequence();
    // CertID
    certId.decode(r);
    // CertStatus
    int typ = r.peekTag();
    // Status becomes 0 for tag 0x80, 1 for 0xA1 with its details read into revokedInfo, and 2 for
    // 0x82; any other tag throws.
    if (typ == 0x80) {
      r.enterTag(typ);  // good
      r.exitTag();
      status = 0;
    } else if (typ == 0xA1) {
      status = 1;  // revoked
      revokedInfo = new RevokedInfo();
      revokedInfo.decode(r, typ);
    } else if (typ == 0x82) {
      r.enterTag(typ);  // UNKNOWN
      r.exitTag();
      status = 2;
    } else {
      throw new DriverException(446, "Unsupported CertStatus type "+typ);
    }
    // thisUpdate
    thisUpdate = r.readGeneralizedTime();
    if (r.hasMoreElements()) {
      typ = r.peekTag();
      if (typ == 0xA0) {
        r.enterTag(typ);  // nextUpdate
        nextUpdate = r.readGeneralizedTime();
        r.exitTag();
      }
      // When nothing follows nextUpdate, typ keeps the earlier tag, so the extensions check fails
      // and decoding goes straight to the end of the sequence.
      if (r.hasMoreElements()) typ = r.peekTag();
      if (typ == 0xA1) {
        r.enterTag(typ);  // extensions
        extensions = new Vector<>();
        Extension.decodeAll(r, extensions);
        r.exitTag();
      }
    }
    r.endSequence();
  }
}
