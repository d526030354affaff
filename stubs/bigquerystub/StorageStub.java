/*
 * Stand-in for the BigQuery Storage Read API (gRPC over HTTP/2, google.cloud.bigquery.storage.v1.BigQueryRead),
 * for testing the driver on this machine. Not Google's service: a gRPC server on 127.0.0.1 that answers
 * CreateReadSession and ReadRows for the tables of a BigQueryStub (query results tables too), one stream a
 * session, its rows serialised as Avro (avro_schema / avro_rows) or as Arrow IPC messages (arrow_schema /
 * arrow_record_batch), by the session's data format. The driver reaches it through PrivateEndpointNameStorage.
 */
package bigquerystub;

import com.google.cloud.bigquery.storage.v1.ArrowRecordBatch;
import com.google.cloud.bigquery.storage.v1.ArrowSchema;
import com.google.cloud.bigquery.storage.v1.AvroRows;
import com.google.cloud.bigquery.storage.v1.AvroSchema;
import com.google.cloud.bigquery.storage.v1.BigQueryReadGrpc;
import com.google.cloud.bigquery.storage.v1.CreateReadSessionRequest;
import com.google.cloud.bigquery.storage.v1.DataFormat;
import com.google.cloud.bigquery.storage.v1.ReadRowsRequest;
import com.google.cloud.bigquery.storage.v1.ReadRowsResponse;
import com.google.cloud.bigquery.storage.v1.ReadSession;
import com.google.cloud.bigquery.storage.v1.ReadStream;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.arrow.vector.BigIntVector;
import org.apache.arrow.vector.BitVector;
import org.apache.arrow.vector.DateDayVector;
import org.apache.arrow.vector.Decimal256Vector;
import org.apache.arrow.vector.DecimalVector;
import org.apache.arrow.vector.FieldVector;
import org.apache.arrow.vector.Float8Vector;
import org.apache.arrow.vector.TimeMicroVector;
import org.apache.arrow.vector.TimeStampMicroTZVector;
import org.apache.arrow.vector.TimeStampMicroVector;
import org.apache.arrow.vector.VarBinaryVector;
import org.apache.arrow.vector.VarCharVector;
import org.apache.arrow.vector.VectorSchemaRoot;
import org.apache.arrow.vector.VectorUnloader;
import org.apache.arrow.vector.complex.ListVector;
import org.apache.arrow.vector.ipc.WriteChannel;
import org.apache.arrow.vector.ipc.message.MessageSerializer;
import org.apache.arrow.vector.types.DateUnit;
import org.apache.arrow.vector.types.FloatingPointPrecision;
import org.apache.arrow.vector.types.TimeUnit;
import org.apache.arrow.vector.types.pojo.ArrowType;
import org.apache.arrow.vector.types.pojo.Field;
import org.apache.arrow.vector.types.pojo.FieldType;
import org.apache.arrow.vector.types.pojo.Schema;

public class StorageStub extends BigQueryReadGrpc.BigQueryReadImplBase {
  /** Rows a ReadRows response carries at most. */
  private static final int ROWS_PER_RESPONSE = 1000;

  private final BigQueryStub bigquery;
  private final Server server;
  /** Made at the first Arrow read (Arrow's memory needs --add-opens=java.base/java.nio=ALL-UNNAMED on Java 17). */
  private BufferAllocator allocator;
  private final Map<String, Stream> streams = new ConcurrentHashMap<>();

  /** A session's stream: the table it reads, its fields and its data format. */
  static class Stream {
    String dataset;
    String table;
    JsonArray fields;
    DataFormat format;
  }

  public StorageStub(BigQueryStub bigquery, int port) throws IOException {
    this.bigquery = bigquery;
    server = NettyServerBuilder.forAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        .addService(this).build().start();
  }

  /** The value for PrivateEndpointNameStorage. */
  public String getEndpoint() {
    return "http://127.0.0.1:" + server.getPort();
  }

  /** How many read sessions were made. */
  public int getSessionCount() {
    return streams.size();
  }

  public void stop() {
    server.shutdownNow();
    if (allocator != null) {
      allocator.close();
    }
  }

  @Override
  public void createReadSession(CreateReadSessionRequest request, StreamObserver<ReadSession> response) {
    try {
      String table = request.getReadSession().getTable();
      String[] parts = table.split("/");
      if (parts.length != 6 || !parts[0].equals("projects") || !parts[2].equals("datasets") || !parts[4].equals("tables")) {
        throw Status.INVALID_ARGUMENT.withDescription("Invalid table name: " + table).asException();
      }
      Stream stream = new Stream();
      stream.dataset = parts[3];
      stream.table = parts[5];
      stream.fields = bigquery.tableSchema(stream.dataset, stream.table);
      if (stream.fields.size() == 0) {
        throw Status.NOT_FOUND.withDescription("Not found: Table " + parts[1] + ":" + parts[3] + "." + parts[5]).asException();
      }
      stream.format = request.getReadSession().getDataFormat() == DataFormat.ARROW ? DataFormat.ARROW : DataFormat.AVRO;

      String session = request.getParent() + "/locations/us/sessions/" + UUID.randomUUID();
      String streamName = session + "/streams/0";
      streams.put(streamName, stream);
      ReadSession.Builder answer = ReadSession.newBuilder().setName(session).setTable(table)
          .setDataFormat(stream.format).addStreams(ReadStream.newBuilder().setName(streamName));
      if (stream.format == DataFormat.ARROW) {
        answer.setArrowSchema(ArrowSchema.newBuilder().setSerializedSchema(ByteString.copyFrom(serialize(arrowSchema(stream.fields)))));
      } else {
        answer.setAvroSchema(AvroSchema.newBuilder().setSchema(avroSchema(stream.fields).toString()));
      }
      response.onNext(answer.build());
      response.onCompleted();
    } catch (Exception e) {
      response.onError(e instanceof io.grpc.StatusException ? e : Status.INTERNAL.withDescription(e.toString()).asException());
    }
  }

  @Override
  public void readRows(ReadRowsRequest request, StreamObserver<ReadRowsResponse> response) {
    try {
      Stream stream = streams.get(request.getReadStream());
      if (stream == null) {
        throw Status.NOT_FOUND.withDescription("Not found: stream " + request.getReadStream()).asException();
      }
      List<Object[]> rows = bigquery.tableRows(stream.dataset, stream.table, request.getOffset());
      for (int start = 0; start < rows.size(); start += ROWS_PER_RESPONSE) {
        List<Object[]> chunk = rows.subList(start, Math.min(rows.size(), start + ROWS_PER_RESPONSE));
        ReadRowsResponse.Builder answer = ReadRowsResponse.newBuilder().setRowCount(chunk.size());
        if (stream.format == DataFormat.ARROW) {
          answer.setArrowRecordBatch(ArrowRecordBatch.newBuilder()
              .setSerializedRecordBatch(ByteString.copyFrom(arrowRows(stream.fields, chunk))).setRowCount(chunk.size()));
        } else {
          answer.setAvroRows(AvroRows.newBuilder()
              .setSerializedBinaryRows(ByteString.copyFrom(avroRows(stream.fields, chunk))).setRowCount(chunk.size()));
        }
        response.onNext(answer.build());
      }
      response.onCompleted();
    } catch (Exception e) {
      response.onError(e instanceof io.grpc.StatusException ? e : Status.INTERNAL.withDescription(e.toString()).asException());
    }
  }

  // ---- Avro: BigQuery's record schema (nullable fields as unions with null, repeated ones as arrays) ----

  private static org.apache.avro.Schema avroSchema(JsonArray fields) {
    JsonArray avroFields = new JsonArray();
    for (JsonElement e : fields) {
      JsonObject f = e.getAsJsonObject();
      JsonObject field = new JsonObject();
      field.addProperty("name", f.get("name").getAsString());
      JsonElement type = avroType(f.get("type").getAsString());
      String mode = mode(f);
      if (mode.equals("REPEATED")) {
        JsonObject array = new JsonObject();
        array.addProperty("type", "array");
        array.add("items", type);
        type = array;
      } else if (!mode.equals("REQUIRED")) {
        JsonArray union = new JsonArray();
        union.add("null");
        union.add(type);
        type = union;
      }
      field.add("type", type);
      avroFields.add(field);
    }
    JsonObject record = new JsonObject();
    record.addProperty("type", "record");
    record.addProperty("name", "__root__");
    record.add("fields", avroFields);
    return new org.apache.avro.Schema.Parser().parse(record.toString());
  }

  private static JsonElement avroType(String bigQueryType) {
    JsonObject logical = new JsonObject();
    switch (bigQueryType) {
      case "INTEGER":
        return new com.google.gson.JsonPrimitive("long");
      case "FLOAT":
        return new com.google.gson.JsonPrimitive("double");
      case "BOOLEAN":
        return new com.google.gson.JsonPrimitive("boolean");
      case "BYTES":
        return new com.google.gson.JsonPrimitive("bytes");
      case "NUMERIC":
      case "BIGNUMERIC":
        logical.addProperty("type", "bytes");
        logical.addProperty("logicalType", "decimal");
        logical.addProperty("precision", bigQueryType.equals("NUMERIC") ? 38 : 77);
        logical.addProperty("scale", scale(bigQueryType));
        return logical;
      case "DATE":
        logical.addProperty("type", "int");
        logical.addProperty("logicalType", "date");
        return logical;
      case "TIME":
        logical.addProperty("type", "long");
        logical.addProperty("logicalType", "time-micros");
        return logical;
      case "DATETIME":
        logical.addProperty("type", "string");
        logical.addProperty("logicalType", "datetime");
        return logical;
      case "TIMESTAMP":
        logical.addProperty("type", "long");
        logical.addProperty("logicalType", "timestamp-micros");
        return logical;
      case "JSON":
        logical.addProperty("type", "string");
        logical.addProperty("sqlType", "JSON");
        return logical;
      default:
        return new com.google.gson.JsonPrimitive("string");
    }
  }

  private static byte[] avroRows(JsonArray fields, List<Object[]> rows) throws IOException {
    org.apache.avro.Schema schema = avroSchema(fields);
    GenericDatumWriter<GenericRecord> writer = new GenericDatumWriter<>(schema);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
    for (Object[] row : rows) {
      GenericData.Record record = new GenericData.Record(schema);
      for (int i = 0; i < fields.size(); i++) {
        JsonObject f = fields.get(i).getAsJsonObject();
        String type = f.get("type").getAsString();
        if (mode(f).equals("REPEATED")) {
          List<Object> items = new ArrayList<>();
          for (Object item : row[i] == null ? new Object[0] : (Object[]) row[i]) {
            items.add(avroValue(type, item));
          }
          record.put(i, items);
        } else {
          record.put(i, avroValue(type, row[i]));
        }
      }
      writer.write(record, encoder);
    }
    encoder.flush();
    return out.toByteArray();
  }

  private static Object avroValue(String type, Object v) {
    if (v == null) {
      return null;
    }
    switch (type) {
      case "INTEGER":
        return ((Number) v).longValue();
      case "FLOAT":
        return ((Number) v).doubleValue();
      case "BOOLEAN":
        return v;
      case "BYTES":
        return ByteBuffer.wrap((byte[]) v);
      case "NUMERIC":
      case "BIGNUMERIC":
        return ByteBuffer.wrap(((BigDecimal) v).setScale(scale(type)).unscaledValue().toByteArray());
      case "DATE":
        return (int) localDate(v).toEpochDay();
      case "TIME":
        return localTime(v).toNanoOfDay() / 1000;
      case "DATETIME":
        return localDateTime(v).toString();
      case "TIMESTAMP":
        return micros(v);
      default:
        return text(v);
    }
  }

  // ---- Arrow: an IPC schema message, and a record batch message per response ----

  private static Schema arrowSchema(JsonArray fields) {
    List<Field> arrowFields = new ArrayList<>();
    for (JsonElement e : fields) {
      JsonObject f = e.getAsJsonObject();
      String name = f.get("name").getAsString();
      ArrowType type = arrowType(f.get("type").getAsString());
      String mode = mode(f);
      if (mode.equals("REPEATED")) {
        Field item = new Field(name, FieldType.notNullable(type), null);
        arrowFields.add(new Field(name, FieldType.notNullable(ArrowType.List.INSTANCE), Arrays.asList(item)));
      } else {
        arrowFields.add(new Field(name, mode.equals("REQUIRED") ? FieldType.notNullable(type) : FieldType.nullable(type), null));
      }
    }
    return new Schema(arrowFields);
  }

  private static ArrowType arrowType(String bigQueryType) {
    switch (bigQueryType) {
      case "INTEGER":
        return new ArrowType.Int(64, true);
      case "FLOAT":
        return new ArrowType.FloatingPoint(FloatingPointPrecision.DOUBLE);
      case "BOOLEAN":
        return ArrowType.Bool.INSTANCE;
      case "BYTES":
        return ArrowType.Binary.INSTANCE;
      case "NUMERIC":
        return new ArrowType.Decimal(38, 9, 128);
      case "BIGNUMERIC":
        return new ArrowType.Decimal(76, 38, 256);
      case "DATE":
        return new ArrowType.Date(DateUnit.DAY);
      case "TIME":
        return new ArrowType.Time(TimeUnit.MICROSECOND, 64);
      case "DATETIME":
        return new ArrowType.Timestamp(TimeUnit.MICROSECOND, null);
      case "TIMESTAMP":
        return new ArrowType.Timestamp(TimeUnit.MICROSECOND, "UTC");
      default:
        return ArrowType.Utf8.INSTANCE;
    }
  }

  private static byte[] serialize(Schema schema) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    MessageSerializer.serialize(new WriteChannel(Channels.newChannel(out)), schema);
    return out.toByteArray();
  }

  private synchronized byte[] arrowRows(JsonArray fields, List<Object[]> rows) throws IOException {
    if (allocator == null) {
      allocator = new RootAllocator();
    }
    try (VectorSchemaRoot root = VectorSchemaRoot.create(arrowSchema(fields), allocator)) {
      root.allocateNew();
      for (int i = 0; i < fields.size(); i++) {
        JsonObject f = fields.get(i).getAsJsonObject();
        String type = f.get("type").getAsString();
        FieldVector vector = root.getVector(i);
        if (vector instanceof ListVector) {
          ListVector list = (ListVector) vector;
          FieldVector items = (FieldVector) list.getDataVector();
          int next = 0;
          for (int r = 0; r < rows.size(); r++) {
            list.startNewValue(r);
            Object[] values = rows.get(r)[i] == null ? new Object[0] : (Object[]) rows.get(r)[i];
            for (Object item : values) {
              setArrow(items, next++, type, item);
            }
            list.endValue(r, values.length);
          }
          items.setValueCount(next);
        } else {
          for (int r = 0; r < rows.size(); r++) {
            setArrow(vector, r, type, rows.get(r)[i]);
          }
        }
        vector.setValueCount(rows.size());
      }
      root.setRowCount(rows.size());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (org.apache.arrow.vector.ipc.message.ArrowRecordBatch batch = new VectorUnloader(root).getRecordBatch()) {
        MessageSerializer.serialize(new WriteChannel(Channels.newChannel(out)), batch);
      }
      return out.toByteArray();
    }
  }

  private static void setArrow(FieldVector vector, int index, String type, Object v) {
    if (v == null) {
      vector.setNull(index);
      return;
    }
    switch (type) {
      case "INTEGER":
        ((BigIntVector) vector).setSafe(index, ((Number) v).longValue());
        break;
      case "FLOAT":
        ((Float8Vector) vector).setSafe(index, ((Number) v).doubleValue());
        break;
      case "BOOLEAN":
        ((BitVector) vector).setSafe(index, ((Boolean) v) ? 1 : 0);
        break;
      case "BYTES":
        ((VarBinaryVector) vector).setSafe(index, (byte[]) v);
        break;
      case "NUMERIC":
        ((DecimalVector) vector).setSafe(index, ((BigDecimal) v).setScale(9));
        break;
      case "BIGNUMERIC":
        ((Decimal256Vector) vector).setSafe(index, ((BigDecimal) v).setScale(38));
        break;
      case "DATE":
        ((DateDayVector) vector).setSafe(index, (int) localDate(v).toEpochDay());
        break;
      case "TIME":
        ((TimeMicroVector) vector).setSafe(index, localTime(v).toNanoOfDay() / 1000);
        break;
      case "DATETIME":
        ((TimeStampMicroVector) vector).setSafe(index, micros(localDateTime(v).atOffset(ZoneOffset.UTC)));
        break;
      case "TIMESTAMP":
        ((TimeStampMicroTZVector) vector).setSafe(index, micros(v));
        break;
      default:
        ((VarCharVector) vector).setSafe(index, text(v).getBytes(StandardCharsets.UTF_8));
        break;
    }
  }

  // ---- values as H2 gives them ----

  private static String mode(JsonObject field) {
    return field.has("mode") && !field.get("mode").isJsonNull() ? field.get("mode").getAsString() : "NULLABLE";
  }

  private static int scale(String type) {
    return type.equals("NUMERIC") ? 9 : 38;
  }

  private static String text(Object v) {
    return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : v.toString();
  }

  private static LocalDate localDate(Object v) {
    return v instanceof java.sql.Date ? ((java.sql.Date) v).toLocalDate() : (LocalDate) v;
  }

  private static LocalTime localTime(Object v) {
    return v instanceof java.sql.Time ? ((java.sql.Time) v).toLocalTime() : (LocalTime) v;
  }

  private static LocalDateTime localDateTime(Object v) {
    return v instanceof java.sql.Timestamp ? ((java.sql.Timestamp) v).toLocalDateTime() : (LocalDateTime) v;
  }

  /** Microseconds since the epoch of a point in time (TIMESTAMP). */
  private static long micros(Object v) {
    java.time.Instant t = v instanceof OffsetDateTime ? ((OffsetDateTime) v).toInstant()
        : v instanceof java.sql.Timestamp ? ((java.sql.Timestamp) v).toInstant() : (java.time.Instant) v;
    return t.getEpochSecond() * 1_000_000L + t.getNano() / 1000;
  }
}
