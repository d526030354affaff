package ZenteVan;

import java.util.ArrayList;

class DropboxFolderLister implements JsonResponseHandler {

    public RemoteFileList listFolder(ConnectionSession connection,
                                 String folderName) throws SqlException {




        this.session = connection.getDriver();
        this.sink = RemoteFileListFactory.create(connection);




        boolean recursive = StringUtil.toBoolean(
                connection.getProperty("IncludeSubdirectories"), false);

        int depth = StringUtil.toInt(
                connection.getProperty("DirectoryRetrievalDepth"), -1);
        if (depth == 0) {
            recursive = false;
        }




        folderName = normalizePath(folderName);
        String postUri;
        JsonPayload postData;
        UploadRequest req =
                RequestFactory.createRequest(
                        connection, false);
        do {
            postUri = "https://api.dropboxapi.com/2/files/list_folder";
            postData = new JsonPayload();
            if (this.cursor != null) {
                postUri = postUri + "/continue";
                postData.set("/json/cursor", this.cursor, JsonValueType.STRING);

            }
            else {

                postData.set(
                        "/json/path",
                        folderName,
                        JsonValueType.STRING);
                postData.set(
                        "/json/recursive",
                        StringUtil.fromBoolean(recursive),
                        JsonValueType.BOOLEAN);
            }
            req.setUrl(postUri);

            JsonResponseReader handler = new JsonResponseReader(connection.getJsonOptions());
            handler.setHandler(this);
            ArrayList<String> path =
                    new ArrayList<String>();
            path.add("/json/");
            path.add("/json/entries/");
            handler.setRecordPaths(path);
            HttpCall call = new HttpCall(req, handler);
            call.setBody(postData.toString());
            try {
                call.execute();
            } catch (ErrorChainException ex) {
                throw DropboxErrors.toException(folderName, ex);
            }
            finally {
                call.close();
            }
        } while (this.hasMore && this.cursor != null);

        return this.sink;
    }

    @Override
    public void parseResponse(ExecutionContext4 ctx) throws SqlException {

        final String KEY_TAG = ".tag";
        final String KEY_PATH_LOWER = "path_lower";
        final String KEY_NAME = "name";
        final String KEY_MODIFIED = "server_modified";
        final String KEY_CURSOR = "cursor";
        final String KEY_HAS_MORE = "has_more";
        final String TYPE_FOLDER = "folder";

        InsertedRow cfg = ctx.getStoredValue();
        this.cursor = cfg.get(KEY_CURSOR);
        this.hasMore = StringUtil.toBoolean(
                cfg.get(KEY_HAS_MORE), false);
        if (cfg.get(KEY_TAG) != null) {
            boolean isFolder = cfg.get(KEY_TAG).equals(TYPE_FOLDER);
            long ts = -1;
            if (!StringUtil.isEmpty(
                    cfg.get(KEY_MODIFIED))) {
                ts = DateTimeValue.parse(cfg.get(KEY_MODIFIED))
                        .getMillis();
            }
            this.sink.add(
                    new RemoteFileTask(
                            this.session,
                            stripLeadingSlash(
                                    cfg.get(KEY_PATH_LOWER)),
                            cfg.get(KEY_NAME),
                            !isFolder,
                            ts));
        }
    }

    private static String normalizePath(String folderName) {





        if (!StringUtil.isEmpty(folderName)) {
            if (folderName.charAt(0) != '/') {
                folderName = "/" + folderName;
            }
            if (folderName.charAt(
                    folderName.length() - 1) == '/') {
                folderName =
                        folderName.substring(0,
                                folderName.length() - 1);
            }
        }
        return StringUtil.orDefault(folderName, "");
    }

    private static String stripLeadingSlash(String folderName) {





        if (folderName.startsWith("/")) {
            folderName = folderName.substring(1);
        }
        return folderName;
    }

    private ConnectionBase session;
    private RemoteFileList sink;
    private String cursor = null;
    private boolean hasMore = false;
}
