/*
 * Collects the settings of one file-system operation from an execution context, then builds the
 * request URL from a base URL, an escaped path and query parameters. configure must run before
 * buildUrl or addParams, because it sets the operation and the base URL. addParams fills the
 * shared parameter list that buildUrl appends. Settings are kept as strings, and empty ones are
 * dropped when they are added as parameters.
 */
package ZenteVan;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileOperationRequest
{
   FileSystemApi.Operation operation;
   List<QueryParam> params = new ArrayList<QueryParam>();
   private InputStream inputStream;
   private OutputStream outputStream;
   private String baseUrl;
   private String blockSize;
   private String content;
   private String createParent;
   private String destination;
   private String encoding;
   private String filePath;
   private String group;
   private String newLength;
   private String oldSnapshotName;
   private String overwrite;
   private String owner;
   private String path;
   private String permission;
   private String recursive;
   private String snapshotName;
   private String sources;
   private String user;
   private String writeToFile;
   private String offset;
   private String length;
   private String bufferSize;

   public void configure(ExecutionContext4 context, FileSystemApi.Operation operation) throws SqlException
   {
      this.operation = operation;
      baseUrl = context.getString("baseurl");
      blockSize = context.getString("BlockSize");
      content = context.getString("Content");
      createParent = context.getString("CreateParent");
      destination = context.getString("Destination");
      encoding  = StringUtil.orDefault(context.getString("Encoding"), "NONE");
      filePath = context.getString("FilePath");
      // The output and input streams come from context objects under separate keys; the casts fail
      // if an object of another type is stored there.
      outputStream = (OutputStream) context.getObject("stream:FileStream");
      group = context.getString("Group");
      newLength = context.getString("NewLength");
      oldSnapshotName = context.getString("OldSnapshotName");
      overwrite = context.getString("Overwrite");
      owner = context.getString("Owner");
      path = context.getString("Path");
      permission = context.getString("Permission");
      recursive = context.getString("Recursive");
      snapshotName = context.getString("SnapshotName");
      sources = context.getString("Sources");
      inputStream = (InputStream) context.getObject("stream:Stream");
      user = context.getString("User");
      writeToFile = context.getString("WriteToFile");
      offset = context.getString("Offset");
      length = context.getString("Length");
      bufferSize = context.getString("BufferSize");
   }

   public void setBaseUrl(String baseUrl)
   {
      this.baseUrl = baseUrl;
   }

   public String buildUrl()
   {
      return joinUrl(baseUrl, path, params);
   }

   public static String joinUrl(String baseUrl, String path, List<QueryParam> params)
   {
      String url = baseUrl;
      if (!StringUtil.isEmpty(path))
      {
         // Escaping also escapes the slashes, so the next step restores them and the path segments
         // stay separate.
         path = StringUtil.escapePath(path);
         path = path.replace(StringUtil.escapePath("/"), "/");
         // A leading slash is added only if it is missing, and a trailing slash is always ensured.
         // Example: base B with path dir/file gives B/dir/file/, and path /x gives B/x/.
         url += (path.startsWith("/") ? "" : "/") + path + (path.endsWith("/") ? "" : "/");
      }

      // Without parameters, the URL has no query string at all.
      if (params != null && params.size() != 0)
      {
         url += QueryParam.toQueryString(params, true);
      }
      return url;
   }

   public static void addParam(List<QueryParam> list, String name, String value)
   {
      // Values that StringUtil treats as empty are skipped, so unset settings never reach the
      // query.
      if (!StringUtil.isEmpty(value))
      {
         list.add(new QueryParam(name, value));
      }
   }

   public void addParams(String[] names, String[] values)
   {
      // The op parameter always comes first. Names and values are paired by index, so values must
      // be at least as long as names. Calling this again appends a second set.
      addParam(params, "op", FileSystemApi.nameOf(operation));
      for (int i = 0; i < names.length; ++i)
      {
         addParam(params, names[i], values[i]);
      }
   }

   public void setPath(String path)
   {
      this.path = path;
   }

   public String getUser()
   {
      return user;
   }
}
