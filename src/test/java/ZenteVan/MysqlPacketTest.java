package ZenteVan;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;

/** The MySQL wire-protocol encoding rules of the remoting server. */
public class MysqlPacketTest {

  private static byte[] lenenc(long v) {
    PacketBuffer b = new PacketBuffer();
    b.writeLengthEncoded(v);
    return b.getBytes();
  }

  @Test
  public void lengthEncodedIntegersUseTheirPrefixAndRoundTrip() {
    assertArrayEquals(new byte[] {(byte) 250}, lenenc(250));
    assertArrayEquals(new byte[] {(byte) 0xFC, (byte) 251, 0}, lenenc(251));
    assertArrayEquals(new byte[] {(byte) 0xFD, 0, 0, 1}, lenenc(65536));
    assertEquals(9, lenenc(1L << 24).length);
    assertEquals((byte) 0xFE, lenenc(1L << 24)[0]);
    for (long v : new long[] {0, 250, 251, 65535, 65536, 0xFFFFFF, 1L << 24, 1L << 40}) {
      assertEquals(v, new PacketBuffer(lenenc(v)).readLengthEncoded());
    }
    PacketBuffer b = new PacketBuffer();
    b.writeLengthEncodedString(null);
    b.writeLengthEncodedString("d\u00e9f");
    b.writeNullTerminated("abc");
    b.writeShort(0x1234);
    b.writeInt(0xCAFEBABE);
    PacketBuffer r = new PacketBuffer(b.getBytes());
    assertNull(r.readLengthEncodedString());
    assertEquals("d\u00e9f", r.readLengthEncodedString());
    assertEquals("abc", r.readNullTerminated());
    assertEquals(0x1234, r.readShort());
    assertEquals(0xCAFEBABE, r.readInt());
    assertEquals(0, r.remaining());
    assertArrayEquals(new byte[] {0x34, 0x12}, Arrays.copyOfRange(b.getBytes(), 10, 12));
  }

  @Test
  public void packetHeaderIsThreeByteLengthThenSequence() {
    BasePacket p = new BasePacket();
    p.setPacketType(3);
    p.setSequenceId(7);
    p.setPayload("SELECT 1".getBytes());
    byte[] bytes = p.toBytes();
    assertArrayEquals(new byte[] {9, 0, 0, 7, 3}, Arrays.copyOf(bytes, 5));
    BasePacket q = new BasePacket();
    q.fromBytes(bytes);
    assertEquals(3, q.getPacketType());
    assertEquals(7, q.getSequenceId());
    assertEquals("SELECT 1", new String(q.getPayload()));
    try {
      q.fromBytes(new byte[] {9, 0, 0, 0, 3});
      fail("a body shorter than its header's length is refused");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void okErrAndEofPacketsFollowTheirLayouts() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PacketChannel ch = new PacketChannel(new ByteArrayInputStream(new byte[0]), out);
    ch.resetSequence();
    new OkResult(300, 5).write(ch);
    new ErrorResult(null, ErrorInfo.ERR_STATEMENT.withMessage("no")).write(ch);
    new StatusResult(new StatusInfo(1, 2), null).write(ch);
    byte[] all = out.toByteArray();
    // OK: 0x00, lenenc 300 (FC 2C 01), lenenc 5, status AUTOCOMMIT, 0 warnings; sequence 0
    assertArrayEquals(new byte[] {9, 0, 0, 0, 0, (byte) 0xFC, 0x2C, 0x01, 5, 2, 0, 0, 0}, Arrays.copyOf(all, 13));
    // ERR: sequence 1, 0xFF, 1047 little-endian, '#08S01', message
    byte[] err = Arrays.copyOfRange(all, 13, 13 + 4 + 11);
    assertArrayEquals(new byte[] {11, 0, 0, 1, (byte) 0xFF, 0x17, 0x04}, Arrays.copyOf(err, 7));
    assertEquals("#08S01no", new String(err, 7, 8));
    // EOF: sequence 2, 0xFE, warnings, status
    assertArrayEquals(new byte[] {5, 0, 0, 2, (byte) 0xFE, 1, 0, 2, 0}, Arrays.copyOfRange(all, 28, 37));
    assertEquals(37, all.length);
  }

  @Test
  public void longBodiesAreSplitAndJoinedAndSequenceFollowsTheClient() throws Exception {
    byte[] body = new byte[BasePacket.MAX_BODY + 10];
    body[body.length - 1] = 42;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PacketChannel writer = new PacketChannel(new ByteArrayInputStream(new byte[0]), out);
    writer.writePacket(body);
    byte[] wire = out.toByteArray();
    assertEquals(body.length + 8, wire.length);
    assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0}, Arrays.copyOf(wire, 4));
    int second = 4 + BasePacket.MAX_BODY;
    assertArrayEquals(new byte[] {10, 0, 0, 1}, Arrays.copyOfRange(wire, second, second + 4));

    PacketChannel reader = new PacketChannel(new ByteArrayInputStream(wire), new ByteArrayOutputStream());
    byte[] read = reader.readPacket();
    assertEquals(body.length, read.length);
    assertEquals(42, read[read.length - 1]);
    assertEquals("the answer continues the client's sequence", 2, reader.getSequence());
    assertNull("end of stream between packets", reader.readPacket());
  }
}
