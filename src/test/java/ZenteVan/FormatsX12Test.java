package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 20 (formats): X12 to XML on a small interchange. X12XmlConverter reads X12 XML into
 * segments (the envelope segments named by the X12 formatter's tags: ISA, GS, ST, SE, GE, IEA)
 * and writes segments as X12 XML (the envelope segments named by its own column names:
 * Interchange, FunctionalGroup, TransactionSet, /TransactionSet, /FunctionalGroup, /Interchange).
 */
public class FormatsX12Test {

  private static final String XML =
      "<Interchange Delimiters=\"&gt;*. ^~\"><Meta><ISA01>00</ISA01><ISA02>          </ISA02>"
    + "<ISA06>SENDER         </ISA06><ISA08>RECEIVER       </ISA08><ISA12>00401</ISA12></Meta>"
    + "<FunctionalGroup><Meta><GS01>PO</GS01><GS06>1</GS06></Meta>"
    + "<TransactionSet><TX-00401-850 type=\"TransactionSet\"><Meta><ST01>850</ST01><ST02>0001</ST02></Meta>"
    + "<BEG type=\"Segment\"><BEG01>00</BEG01><BEG02>SA</BEG02><BEG03>PO-1</BEG03></BEG>"
    + "</TX-00401-850></TransactionSet></FunctionalGroup></Interchange>";

  @Test
  public void x12XmlReadsIntoSegmentsAndWritesBack() {
    X12XmlConverter converter = new X12XmlConverter(false);
    X12XmlConverter writer = new X12XmlConverter(false);
    StringBuilder xml = new StringBuilder();
    String[] errors = new String[1];
    StringBuilder names = new StringBuilder();
    // the XML comes in pieces, one tag a piece: each call returns the segment it completed, if any
    int start = 0;
    while (start < XML.length()) {
      int end = XML.indexOf('>', start) + 1;
      Segment s = converter.parse(XML.substring(start, end), errors);
      start = end;
      assertEquals(null, errors[0]);
      if (s == null)
        continue;
      names.append(s.getName()).append(' ');
      // the envelope segments are written under the writer's names
      String[] tags = converter.getParent().getColumnNames();
      for (int i = 0; i < tags.length; i++) {
        if (tags[i].equals(s.getName()))
          s.setName(writer.getColumnNames()[i]);
      }
      writer.writeSegment(s, "", true, false, xml);
    }
    assertEquals("ISA GS ST BEG SE GE IEA ", names.toString());
    assertTrue(xml.toString().contains("<BEG type=\"Segment\">"));
    assertTrue(xml.toString().contains("<BEG03>PO-1</BEG03>"));
    assertTrue(xml.toString().contains("<ISA06>SENDER         </ISA06>"));
    XmlParser check = new XmlParser(null, null);
    check.setBuildTree(true);
    check.parse(xml.toString());
    assertNotNull(check.selectElement("/Interchange"));
    assertNotNull(check.selectElement("/Interchange/FunctionalGroup/TransactionSet"));
  }
}
