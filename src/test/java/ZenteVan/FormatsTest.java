package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The XML, MIME and AMQP readers and writers: what one writes, the other reads back. */
public class FormatsTest {

  private static final String XML = "<?xml version=\"1.0\"?><r:root xmlns:r=\"urn:r\" xmlns=\"urn:d\">"
      + "<a x=\"1 &amp; &quot;2&quot;\">t &lt; u<b/><![CDATA[<raw>&]]></a><!-- note -->"
      + "<c:e xmlns:c=\"urn:c\" c:k='v'>&#65;&#x42;</c:e></r:root>";

  @Test
  public void xmlRoundTripKeepsEscapingNestingAndNamespaces() {
    // the pass-through writer writes back exactly what it parsed, piece by piece
    final StringBuilder out = new StringBuilder();
    XmlWriter copy = new XmlWriter(null, null);
    copy.setHandler(new XmlOutputListener() {
      public void onOutput(int depth, String data) { out.append(data); }
      public void onFinished(int depth) { }
    });
    copy.parseText(XML.substring(0, 57), false);
    copy.parseText(XML.substring(57), true);
    assertEquals(XML, out.toString());

    // the tree reader decodes references and resolves prefixes, whatever the chunks
    XmlParser parser = new XmlParser(null, null);
    parser.setBuildTree(true);
    for (int i = 0; i < XML.length(); i += 7)
      parser.parse(XML.substring(i, Math.min(XML.length(), i + 7)));
    parser.finish();
    FeedElement root = parser.selectElement("/[1]");
    assertEquals("r:root", root.getName());
    assertEquals("urn:r", root.getNamespace());
    FeedElement a = root.getFirstChild();
    assertEquals("urn:d", a.getNamespace());
    assertEquals("1 & \"2\"", a.getAttribute("x"));
    assertEquals("t < u<raw>&", a.getText());
    assertEquals("b", a.getFirstChild().getName());
    FeedElement e = a.getNextSibling();
    assertEquals("urn:c", e.getNamespace());
    assertEquals("v", e.getAttribute("c:k"));
    assertEquals("AB", e.getText());
    assertEquals(e, parser.selectElement("/r:root/[2]"));

    // a wrong end tag is refused unless the parser is lenient
    XmlParser strict = new XmlParser(null, null);
    try {
      strict.parse("<a><b></a>");
      fail("mismatched end tag accepted");
    } catch (DriverException expected) {
    }
    XmlParser lenient = new XmlParser(null, null);
    lenient.setLenient(true);
    lenient.setBuildTree(true);
    lenient.parse("<a><b>x</a>");
    assertEquals("x", lenient.selectElement("/a/b").getText());
  }

  @Test
  public void mimeMultipartBuildsAndParsesBack() throws Exception {
    MimePart text = new MimePart();
    text.setContentType("text/plain; charset=utf-8");
    text.setEncodingIndex(1);
    byte[] body = "h\u00e9llo = w\u00f6rld\r\nsecond line ends with space \r\n".getBytes(StandardCharsets.UTF_8);
    text.setContent(body);
    MimePart file = new MimePart();
    file.setContentType("application/octet-stream");
    file.setEncodingIndex(2);
    file.setDisposition("attachment; filename=\"=?UTF-8?Q?r=C3=A9sum=C3=A9?=.bin\"");
    byte[] bin = new byte[300];
    for (int i = 0; i < bin.length; i++)
      bin[i] = (byte) i;
    file.setContent(bin);

    MessageOwner writer = new MessageOwner();
    writer.setBoundary("b0und");
    byte[] message = writer.encode(new MimePart[] { text, file });
    String raw = new String(message, StandardCharsets.ISO_8859_1);
    assertTrue(raw.startsWith("--b0und\r\nContent-Type: text/plain; charset=utf-8\r\n"));
    assertTrue(raw.contains("h=C3=A9llo =3D w=C3=B6rld\r\nsecond line ends with space=20\r\n"));
    assertTrue(raw.endsWith("\r\n--b0und--\r\n"));
    for (String line : raw.split("\r\n"))
      assertTrue(line.length() <= 76);

    MimePart[] parts = new MessageOwner().decode(message, null);
    assertEquals(2, parts.length);
    assertEquals("text/plain", parts[0].getContentType());
    assertEquals("utf-8", parts[0].getValue());
    assertArrayEquals(body, parts[0].getContent());
    assertEquals("attachment", parts[1].getDisposition());
    assertEquals("r\u00e9sum\u00e9.bin", parts[1].getFileName());
    assertEquals("base64", parts[1].getEncoding());
    assertArrayEquals(bin, parts[1].getContent());
  }

  @Test
  public void amqpPerformativesEncodeAndDecode() {
    ConnectionSettings attach = new ConnectionSettings();
    attach.setName("link");
    attach.setCount(1);
    attach.setEnabled(true);
    SessionAttributeFilter source = new SessionAttributeFilter();
    source.addTagValue("queue");
    attach.setFormat(source);
    attach.setLimit(1L << 40);
    byte[] wire = attach.encode();
    // described by ulong 0x12, a list8 of 11 fields, nulls for the fields not set
    assertEquals(0x00, wire[0]);
    assertEquals(0x53, wire[1]);
    assertEquals(0x12, wire[2]);
    assertEquals(0xc0, wire[3] & 0xff);
    BaseFormat read = BaseFormat.decode(wire, new int[] { 0 });
    ConnectionSettings back = new ConnectionSettings();
    back.copyFrom(read);
    assertEquals("link", back.getName());
    assertEquals(1, back.getCount());
    assertTrue(back.isEnabled());
    assertTrue(back.isCaseSensitive());
    assertEquals(1L << 40, back.getLimit());
    assertEquals("[queue]", back.getField(5).toText(false));

    HeaderSegment properties = new HeaderSegment();
    properties.setValue("id-1");
    properties.setRole("text/plain");
    HeaderSegment copy = new HeaderSegment();
    copy.copyFrom(BaseFormat.decode(properties.encode(), new int[] { 0 }));
    assertEquals("id-1", copy.getValue(false));
    assertEquals("text/plain", copy.getRole());
    assertEquals("", copy.getType());
  }
}
