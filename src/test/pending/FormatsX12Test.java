package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * PENDING (issue 20, formats): X12 to XML on a small interchange. Needs X12XmlConverter and
 * EdiXmlWriter in the build, with what they still miss: Segment, SegmentInfo, RepeatingField's
 * Component/BaseField/ComponentSet, the X12 delegate formatter (DelimitedFormatter /
 * StandardFormatter, type 0), Tokenizer/TokenSource, SchemaElement/SchemaNode, DataNode,
 * EdiFormatter (UNA parsing). The XML side (XmlParser, FeedElement) is in the build already.
 * Move to src/test/java/ZenteVan/ once those compile.
 */
public class FormatsX12Test {

  private static final String XML =
      "<Interchange Delimiters=\"&gt;*.^~\"><Meta><ISA01>00</ISA01><ISA02>          </ISA02>"
    + "<ISA06>SENDER         </ISA06><ISA08>RECEIVER       </ISA08><ISA12>00401</ISA12></Meta>"
    + "<FunctionalGroup><Meta><GS01>PO</GS01><GS06>1</GS06></Meta>"
    + "<TransactionSet><TX-00401-850 type=\"TransactionSet\"><Meta><ST01>850</ST01><ST02>0001</ST02></Meta>"
    + "<BEG type=\"Segment\"><BEG01>00</BEG01><BEG02>SA</BEG02><BEG03>PO-1</BEG03></BEG>"
    + "</TX-00401-850></TransactionSet></FunctionalGroup></Interchange>";

  @Test
  public void x12XmlReadsIntoSegmentsAndWritesBack() {
    X12XmlConverter converter = new X12XmlConverter(false);
    StringBuilder xml = new StringBuilder();
    String[] errors = new String[1];
    int segments = 0;
    // the XML may come in pieces: each call returns the segment it completed, if any
    for (int i = 0; i < XML.length(); i += 40) {
      Segment s = converter.parse(XML.substring(i, Math.min(XML.length(), i + 40)), errors);
      assertEquals(null, errors[0]);
      if (s == null)
        continue;
      segments++;
      converter.writeSegment(s, "", true, false, xml);
    }
    // ISA, GS, ST, BEG, SE, GE, IEA
    assertEquals(7, segments);
    assertTrue(xml.toString().contains("<BEG type=\"Segment\">"));
    assertTrue(xml.toString().contains("<BEG03>PO-1</BEG03>"));
    XmlParser check = new XmlParser(null, null);
    check.setBuildTree(true);
    check.parse(xml.toString());
    assertNotNull(check.selectElement("/Interchange"));
  }
}
