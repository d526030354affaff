/*
 * Static helpers that coerce loosely typed driver values into JDBC types. The to* methods return
 * null for null input. Unrecognized types fall back to a fixed default, or to null for UUID.
 * toArray applies the per-type conversions to each array element, and wrapValue prepares a value
 * for binding by wrapping it and tagging dates with their kind.
 */
package ZenteVan;

import java.io.ByteArrayInputStream;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TypeConverter
{
  public static Timestamp toTimestamp(Object obj) throws SqlException {
    if (obj == null) {
      return null;
    }

    if (obj instanceof DateTimeValue) {
      DateTimeValue dtv = (DateTimeValue)obj;
      Timestamp ts = new Timestamp(dtv.toDate().getTime());
      // Timestamp's millisecond constructor drops sub-millisecond precision, so the nanoseconds
      // are set explicitly afterwards.
      ts.setNanos(dtv.getNanos());
      return ts;
    }
    if (obj instanceof Timestamp) {
      return (Timestamp)obj;
    }
    if (obj instanceof Date) {
      return new Timestamp(((Date)obj).getTime());
    }

    // Any other type yields a fixed timestamp from the deprecated field constructor, where year
    // counts from 1900 and month from zero.
    return new Timestamp(1, 1, 1, 0, 0, 0, 0);
  }

  public static java.sql.Date toSqlDate(Object obj) throws SqlException {
    if (obj == null) {
      return null;
    }
    if (obj instanceof DateTimeValue)
    {
      return new java.sql.Date(((DateTimeValue)obj).toDate().getTime());
    }
    if (obj instanceof java.sql.Date) {
      return (java.sql.Date)obj;
    }
    if (obj instanceof Date) {
      return new java.sql.Date(((Date)obj).getTime());
    }

    // Any other type yields the epoch date.
    return new java.sql.Date(0L);
  }

  public static Time toTime(Object obj) throws SqlException {
    if (obj == null) {
      return null;
    }
    if (obj instanceof DateTimeValue)
    {
      // ticks of 100 ns since 0001-01-01 to milliseconds since 1970-01-01
      return new Time((((DateTimeValue)obj).getTicks() -
          621355968000000000L) / 10000L);
    }
    // Time-only values convert through their own toTime; any other unrecognized type falls back to
    // the epoch time below.
    if (obj instanceof TimeValue)
    {
      return ((TimeValue)obj).toTime();
    }
    if (obj instanceof Time) {
      return (Time)obj;
    }
    if (obj instanceof Date) {
      return new Time(((Date)obj).getTime());
    }

    return new Time(0L);
  }

  public static UUID toUuid(Object obj) throws SqlException {
    if (obj == null)
      return null;
    if (obj instanceof byte[] && ((byte[])obj).length == 16) {
      byte[] byteUuid = (byte[])obj;
      // Bytes 0 to 7 form the high long and bytes 8 to 15 the low long, in big-endian order.
      // Masking stops sign extension; for example, byte 0xFF at index 7 adds 0xFF, not -1.
      long mostSignificantUuid =
        (((long)byteUuid[0] << 56) & 0xFF00000000000000L) |
        (((long)byteUuid[1] << 48) & 0xFF000000000000L) |
        (((long)byteUuid[2] << 40) & 0xFF0000000000L) |
        (((long)byteUuid[3] << 32) & 0xFF00000000L) |
        (((long)byteUuid[4] << 24) & 0xFF000000L) |
        (((long)byteUuid[5] << 16) & 0xFF0000L) |
        (((long)byteUuid[6] << 8) & 0xFF00L) |
        (byteUuid[7] & 0xFFL);

      long leastSignificantUuid =
        (((long)byteUuid[8] << 56) & 0xFF00000000000000L) |
        (((long)byteUuid[9] << 48) & 0xFF000000000000L) |
        (((long)byteUuid[10] << 40) & 0xFF0000000000L) |
        (((long)byteUuid[11] << 32) & 0xFF00000000L) |
        (((long)byteUuid[12] << 24) & 0xFF000000L) |
        (((long)byteUuid[13] << 16) & 0xFF0000L) |
        (((long)byteUuid[14] << 8) & 0xFF00L) |
        (byteUuid[15] & 0xFFL);

      return new UUID(mostSignificantUuid, leastSignificantUuid);
    }
    // UUID.fromString throws IllegalArgumentException for text not in UUID form; other types and
    // byte arrays not exactly 16 long give null.
    if (obj instanceof String)
    {
      return UUID.fromString((String)obj);
    }

    return null;
  }

  /**
   * Every element is converted by the code returned from getColumnSize: 91, 92 and 93 are the
   * java.sql.Types codes for DATE, TIME and TIMESTAMP. Elements under 66647 become UUIDs unless
   * they already are. Any exception is rethrown as SqlException carrying the cause's message.
   */
  public static Array toArray(ArraySource rs, String from) throws SqlException {
    try {
      ColumnMetadata2 metaData = rs.getMetadata();
      List srcList = rs.getElements(from);
      List<Object> dstList = new ArrayList<Object>();

      Object src, dst = null;
      for (int i = 0; i < srcList.size(); i++) {
        src = srcList.get(i);
        dst = src;
        switch (metaData.getColumnSize()) {
          case 91:
            dst = toSqlDate(src);
            break;
          case 92:
            dst = toTime(src);
            break;
          case 93:
            dst = toTimestamp(src);
            break;
          case 66647:
            if (!(src instanceof UUID))
            {
              dst = toUuid(src);
            }
            break;
          default:
            break;
        }
        dstList.add(dst);
      }
      String systemType = metaData.getProperty("SystemDataType");
      return new DriverArray(metaData.getColumnSize(), systemType, dstList);
    }
    catch (Exception ex) {
      throw new SqlException("", ex.getMessage(), ex);
    }
  }

  /**
   * An empty string counts as no value; other non-byte values are decoded from their string form
   * by PathUtil.
   */
  public static byte[] toBytes(Object obj) throws SQLException {
    if (obj == null || obj.equals("")) {
      return null;
    }
    if (obj instanceof byte[]) {
      return (byte[])obj;
    }
    return PathUtil.decodeBytes(obj.toString());
  }

  public static String toStr(Object obj) throws SqlException {
    if (obj == null) {
      return null;
    }
    if (obj instanceof String) {
      return (String)obj;
    }
    return String.valueOf(obj);
  }

  /**
   * A Date becomes a DateTimeValue and byte arrays become streams. A LocalDateTime is converted
   * only when utc is false. Any DateTimeValue then gets kind 0, 1 or 2 for type 93, 91 or 92;
   * other types leave its kind unchanged.
   */
  public static Object wrapValue(int type, Object obj, boolean utc) {
    if (obj instanceof Date) {
      obj = new DateTimeValue((Date)obj);
    } else if (obj instanceof byte[]) {
      obj = new ByteArrayInputStream((byte[])obj);
    }
    else if (obj instanceof LocalDateTime && utc == false) {
      obj = TypeHandler.fromLocalDateTime((LocalDateTime)obj);
    }

    if (obj instanceof DateTimeValue) {
      if (93 == type) {
        ((DateTimeValue)obj).setKind(0);
      } else if (91 == type) {
        ((DateTimeValue)obj).setKind(1);
      } else if (92 == type) {
        ((DateTimeValue)obj).setKind(2);
      }
    }
    return obj;
  }
}
