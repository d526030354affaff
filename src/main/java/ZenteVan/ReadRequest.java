/*
 * Wraps one protobuf request for the BigQuery Storage Read API, either a read-session creation
 * (ProtoValue) or a row read (RecordMessage2), and turns it into a gRPC call over HTTP/2. The
 * factory methods build the request, buildGrpcRequest frames it and adds routing headers, and
 * decodeResponse parses the reply into a ReadSession or ReadRowsResponse wrapped in a new
 * ReadRequest. The static helpers read the five-byte gRPC frame header and map gRPC status headers
 * and codes to SqlExceptions. The request type decides the method name, the routing parameters and
 * the response decoder.
 */
package ZenteVan;

import com.google.cloud.bigquery.storage.v1.DataFormat;
import com.google.cloud.bigquery.storage.v1.ReadRowsResponse;
import com.google.cloud.bigquery.storage.v1.ReadSession;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.MessageLite;
import java.util.Hashtable;

public class ReadRequest
{
   public final MessageLite request;

   public ReadRequest(MessageLite request)
   {
      this.request = request;
   }

   /**
    * Unchecked cast: the caller picks T, and a wrong choice fails only where the result is used.
    */
   public <T extends MessageLite> T getRequest()
   {
      return (T) request;
   }

   public String getMethodName()
   {
      if (request instanceof ProtoValue)
      {
         return "CreateReadSession";
      }
      if (request instanceof RecordMessage2)
      {
         return "ReadRows";
      }
      // Any other request type gives an empty name, which buildGrpcRequest appends to the endpoint
      // unchanged.
      return "";
   }
   public static SqlException toStatusException(String errorMessage, String statusCode, Exception ex, ExecutionContext4 context)
   {

      try
      {
         ConnectionSettings2 connection = (ConnectionSettings2) context.readAttribute("connection");
         Logger2 log = connection.getLogger();
         if (log != null)
         {
            log.log(2, Messages.PROTOCOL, "gRPC status code: " + statusCode);
         }
      }
      catch (SqlException sqlEx)
      {
         // logging failures are ignored
      }

      // With neither a status code nor a message, the original exception is wrapped as it is.
      if (statusCode == null && errorMessage == null && ex != null)
      {
         return ExceptionFactory.wrap(ex);
      }

      // StatusCode of zero means "OK" so no need to create a SqlException
      if (statusCode == null || statusCode.equals("0"))
      {
         // A null result tells callers that no error applies; readFrameLength then goes on to its
         // empty-data check.
         return null;
      }

      String msg;
      if (StringUtil.isEmpty(errorMessage))
      {
         msg = "Server error detected but no error message available";
      }
      else
      {
         msg = "GRPC service reported error: " + errorMessage;
         if (msg.contains("Unsupported field type: RANGE"))
         {
            msg += ". The Arrow format currently does not support the RANGE data type.";
         }
      }

      // Code 14, UNAVAILABLE in gRPC, or the word unavailable anywhere in the message regardless
      // of case, maps to the unavailable error and keeps the cause. Code 16, UNAUTHENTICATED, maps
      // without the cause. Example: status 5 ends in the generic wrap at the bottom.
      if (statusCode.equals("14") || StringUtil.contains(msg, "unavailable", true))
      {
         return ExceptionFactory.unavailable(new ErrorInfo2(msg), ex);
      }

      if (statusCode.equals("16"))
      {
         return ExceptionFactory.unauthenticated(new ErrorInfo2(msg));
      }

      return ExceptionFactory.wrap(ex, new ErrorInfo2(msg));
   }


   public static int readFrameLength(byte[] responseData, Hashtable headers, Exception ex, ExecutionContext4 ec) throws SqlException
   {
      // The error path runs for empty data, or when a grpc-status header other than 0 is present.
      // Example: grpc-status 16 with grpc-message m throws the unauthenticated error before any
      // frame byte is read.
      if (responseData.length == 0 || headers != null && headers.containsKey("grpc-status") && !headers.get("grpc-status").equals("0"))
      {
         if (headers == null)
         {
            // An empty table lets the lookups below run when no headers were given.
            headers = new Hashtable();
         }
         String errorMessage = null;
         String statusCode = null;
         if (headers.containsKey("grpc-message"))
         {
            errorMessage = (String) headers.get("grpc-message");
         }
         if (headers.containsKey("grpc-status"))
         {
            statusCode = (String) headers.get("grpc-status");
         }

         SqlException sqlEx = toStatusException(errorMessage, statusCode, ex, ec);
         if (sqlEx != null)
         {
            throw sqlEx;
         }

         // Empty data with status 0 or no status at all still cannot be framed, so it fails here.
         if (responseData.length == 0)
         {
            throw ExceptionFactory.create(new ErrorInfo2("Received empty response from GRPC"));
         }
      }

      try
      {
         //first byte is a message flag, indicating if the following message is compressed
         if (responseData[0] == 1)
         {
            if ((headers != null) && headers.containsKey("grpc-encoding"))
            {
               String compressionMethod = (String) headers.get("grpc-encoding");
               throw ExceptionFactory.wrap(ex, new ErrorInfo2("Unsupported GRPC compression scheme: " + compressionMethod));
            }
            else
            {
               throw ExceptionFactory.wrap(ex, new ErrorInfo2("Invalid response, compression flag is set but no method is specified"));
            }
         }

         // bytes 1-4 hold length of our response
         int responseLength = ((responseData[1] << 24) & 0xFF000000)
               | ((responseData[2] << 16) & 0xFF0000)
               | ((responseData[3] << 8) & 0xFF00)
               | (responseData[4] & 0xFF);

         // The length is big-endian, and each byte is masked after shifting so sign extension
         // cannot spill into higher bits. Example: bytes 0,0,1,2 give 258. Data shorter than five
         // bytes raises an index exception, which the catch below wraps.
         return responseLength;
      }
      catch (Exception ex2)
      {
         throw ExceptionFactory.wrap(ex, new ErrorInfo2(StringUtil.messageOf(ex2)));
      }
   }

   public static QueryOptions parseStatus(byte[] data, int offset, int length)
   {
      try
      {
         // Any parse failure yields null instead of an exception.
         return QueryOptions.parseFrom(CodedInputStream.newInstance(data, offset, length));
      }
      catch(Exception ex)
      {

      }
      return null;
   }

   public static void throwStatusError(byte[] data, Hashtable headers, Exception ex, ExecutionContext4 ec) throws SqlException
   {
      QueryOptions status = null;
      try
      {
         // The status message starts right after the five-byte frame header. Any exception here,
         // including the status exceptions thrown by readFrameLength, is discarded and leaves
         // status null.
         int size = readFrameLength(data, headers, ex, ec);
         status = parseStatus(data, 5, size);
      }
      catch(Exception ex2)
      {

      }
      if (status == null)
      {
         // Without a parsed status, the message comes from the original exception instead.
         String statusMessage = StringUtil.messageOf(ex);
         throw ExceptionFactory.wrap(ex, new ErrorInfo2(statusMessage));
      }

      String message = status.getText();
      // Every path through this method ends in a throw.
      throw ExceptionFactory.wrap(ex, new ErrorInfo2("Received error from service: " + message));
   }


   public ReadRequest decodeResponse(byte[] responseBytes, int offset, int length) throws Exception
   {
      // Only length bytes from offset are parsed, so callers pass the frame body that follows the
      // header.
      CodedInputStream inputStream = CodedInputStream.newInstance(responseBytes, offset, length);

      if (request instanceof ProtoValue)
      {
         ReadSession response = ReadSession.parseFrom(inputStream);
         return new ReadRequest(response);
      }

      if (request instanceof RecordMessage2)
      {
         ReadRowsResponse response = ReadRowsResponse.parseFrom(inputStream);
         return new ReadRequest(response);
      }

      throw ExceptionFactory.create(new ErrorInfo2("Could not find decoder for unexpected request type"));
   }


   public String getRequestParams() throws SqlException
   {
      if (request instanceof ProtoValue)
      {
         // The whole name is URL-encoded and %2F is turned back into a slash, so a value like
         // projects/p/datasets/d/tables/t keeps its slashes in the routing header.
         String sessionTable = ((ProtoValue)getRequest()).getOptions().getTable();
         return "read_session.table=" + StringUtil.urlEncode(sessionTable, true).replace("%2F", "/");
      }
      if (request instanceof RecordMessage2)
      {
         String streamName = ((RecordMessage2)getRequest()).getText();
         return "read_stream=" + StringUtil.urlEncode(streamName, true).replace("%2F", "/");
      }
      return "";
   }


   public static ReadRequest createReadSessionRequest(String billingProjectId, String dataProjectId, String dataset, String tableId, boolean isArrow)
   {
      ReadSession.Builder opts = ReadSession.newBuilder();
      // The table path is built from the data project, while the parent set below uses the billing
      // project, which may differ.
      opts.setTable("projects/" + dataProjectId + "/datasets/" + dataset + "/tables/" + tableId);
      opts.setDataFormat(isArrow ? DataFormat.ARROW : DataFormat.AVRO);

      // Avro reads enable an additional option in the read options
      if (!isArrow)
      {
         // The option is set by copying the current read options into a builder, changing the Avro
         // serialization options and putting the result back.
         ReadSession.TableReadOptions.Builder readFormat = opts.getReadOptions().toBuilder();
         readFormat.setAvroSerializationOptions(readFormat.getAvroSerializationOptions().toBuilder().setEnableDisplayNameAttribute(true));
         opts.setReadOptions(readFormat);
      }

      ProtoValue.Builder req = ProtoValue.newBuilderDefault();
      req.setOptions(opts.build());
      req.setValue("projects/" + billingProjectId);
      req.setPriority(1);

      return new ReadRequest(req.build());
   }

   public static ReadRequest createReadRowsRequest(String streamName, long offset)
   {
      RecordMessage2.Builder rows = RecordMessage2.newBuilder();
      rows.setText(streamName);
      rows.setCount(offset);

      return new ReadRequest(rows.build());
   }

   public RequestExecution buildGrpcRequest(ExecutionContext4 ec, InsertedRow cs) throws SqlException
   {
      String params = getRequestParams();

      // A missing token still yields a Bearer header with an empty value.
      String token = StringUtil.orDefault(cs.getProperty("OAuthAccessToken"), "");
      UploadRequest urlBuilder = new UploadRequest(cs, (ConnectionSettings2) ec.readAttribute("connection"));
      urlBuilder.setHttpVersion("2.0");
      String endpoint = "https://bigquerystorage.googleapis.com:443/google.cloud.bigquery.storage.v1.BigQueryRead/";
      // A PrivateEndpointNameStorage setting replaces the public host, and the service path is
      // then appended to it.
      if(!StringUtil.isEmpty(((ConnectionSettings2)ec.readAttribute("connection")).getProperty("PrivateEndpointNameStorage")))
      {
         endpoint = ((ConnectionSettings2) ec.readAttribute("connection")).getProperty("PrivateEndpointNameStorage");
         endpoint += "/google.cloud.bigquery.storage.v1.BigQueryRead/";
      }
      // The method name taken from the request type completes the URL.
      urlBuilder.setUrl(endpoint + getMethodName());
      urlBuilder.setContentType("application/grpc");
      urlBuilder.setAuthorization("Bearer " + token);
      urlBuilder.setUserAgent("grpc-java/1.6");
      urlBuilder.addOption("AllowNTLMFallback=false");
      urlBuilder.addOption("AllowHTTPCompression=false");
      urlBuilder.addOption("HTTP2LocalWindowSize=0x0fffffff");
      // Identity encoding is requested to match readFrameLength's refusal of compressed frames.
      // The te: trailers header is required for gRPC over HTTP/2.
      urlBuilder.addHeader("grpc-accept-encoding", "identity");
      urlBuilder.addHeader("x-goog-request-params", params);
      urlBuilder.addHeader("te", "trailers");
      ConnectorCommand.addUserAgent(urlBuilder, cs.getProperty("ApplicationName"), cs.getProperty("Edition"));

      RequestExecution request = new RequestExecution(urlBuilder);
      byte[] message = this.request.toByteArray();
      try
      {
         // gRPC frame: uncompressed flag, message length, message bytes
         java.nio.ByteBuffer grpcFrame = java.nio.ByteBuffer.allocate(5 + message.length);
         grpcFrame.put((byte) 0);
         // putInt writes the length big-endian, the order readFrameLength decodes. Example: a
         // 300-byte message gives the header bytes 0,0,0,1,44.
         grpcFrame.putInt(message.length);
         grpcFrame.put(this.request.toByteArray());
         // The buffer is sized exactly, so the array holds just the frame.
         request.setBody(grpcFrame.array());
      }
      catch (Exception ex)
      {
         throw ExceptionFactory.wrap(ex);
      }

      return request;
   }
}
