package ZenteVan;

import static ZenteVan.CryptoAlgorithmsTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The DER encoding rules of the ASN.1 writers, and what the readers take and refuse. */
public class AsnDerTest {

  @Test
  public void writerUsesMinimalDerForms() {
    AsnBuilder b = new AsnBuilder();
    b.beginSequence();
    b.writeInteger(127);
    b.writeInteger(128);
    b.writeInteger(-129);
    b.writeOidText("1.2.840.113549.1.1.11");
    b.writeOidText("2.5.4.3");
    b.writeNull();
    b.writeBitString(hex("ff"));
    b.endSequence();
    assertEquals("3021" + "02017f" + "02020080" + "0202ff7f" + "06092a864886f70d01010b" + "0603550403" + "0500" + "030200ff",
        CryptoAlgorithmsTest.hex(b.getEncoded()));
    // lengths: short form below 128, long form with the fewest octets above
    assertEquals("047f", CryptoAlgorithmsTest.hex(AsnBuilder.encode(4, new byte[127])).substring(0, 4));
    assertEquals("048180", CryptoAlgorithmsTest.hex(AsnBuilder.encode(4, new byte[128])).substring(0, 6));
    assertEquals("0482012c", CryptoAlgorithmsTest.hex(AsnBuilder.encode(4, new byte[300])).substring(0, 8));
    // a printable value goes as PrintableString, keywords as their OIDs
    AsnAttributeTypeAndValue cn = new AsnAttributeTypeAndValue();
    cn.oid = "CN";
    cn.value = "Test";
    AsnBuilder name = new AsnBuilder();
    cn.writeTo(name);
    assertEquals("300b0603550403130454657374", CryptoAlgorithmsTest.hex(name.getEncoded()));
  }

  @Test
  public void readerTakesDerAndBerAndRefusesBadData() {
    AsnReader r = new AsnReader(hex("300b0603550403130454657374"));
    AsnAttributeTypeAndValue ava = new AsnAttributeTypeAndValue();
    ava.readFrom(r);
    assertEquals("2.5.4.3", ava.oid);
    assertEquals("Test", ava.value);
    assertFalse(r.hasMore());
    // BER: indefinite lengths and a constructed OCTET STRING in parts
    r = new AsnReader(hex("3080" + "020105" + "2480" + "0401aa" + "0401bb" + "0000" + "0000" + "0500"));
    r.beginSequence();
    assertEquals(5, r.readInt());
    assertEquals("aabb", CryptoAlgorithmsTest.hex(r.readOctetString()));
    assertFalse(r.hasMore());
    r.endSequence();
    assertEquals(5, r.peekTag());
    // leaving an element skips what was not read of it
    r = new AsnReader(hex("3006020101020102" + "020103"));
    r.beginSequence();
    r.readInt();
    r.endSequence();
    assertEquals(3, r.readInt());
    try {
      new AsnReader(hex("020105")).beginSequence();
      fail("wrong tag accepted");
    } catch (DriverException expected) {
    }
    try {
      new AsnReader(hex("0405aa")).readOctetString();
      fail("truncated element accepted");
    } catch (DriverException expected) {
    }
  }

  @Test
  public void elementCodecDecodesAStreamInPieces() {
    // AlgorithmIdentifier { sha256WithRSAEncryption, NULL }, fed one byte at a time
    byte[] encoded = hex("300d06092a864886f70d01010b0500");
    DerAlgorithmDecoder d = new DerAlgorithmDecoder();
    int taken = 0;
    for (int end = 1; end <= encoded.length && !d.complete; end++)
      taken += d.decode(java.util.Arrays.copyOfRange(encoded, taken, end), 0);
    assertTrue(d.complete);
    assertEquals(encoded.length, taken);
    assertEquals("1.2.840.113549.1.1.11", d.header.oid);
    assertEquals(CryptoAlgorithmsTest.hex(encoded), CryptoAlgorithmsTest.hex(d.getEncoded()));
    // the same through the element tree
    AsnElement tree = new AsnElement(encoded);
    tree.readAll();
    assertEquals(2, tree.count());
    assertEquals("1.2.840.113549.1.1.11", tree.get(0).getOid());
  }
}
