/*
 * Lists a folder through the Dropbox list_folder HTTP endpoint and follows list_folder/continue
 * pages while a response reports more entries. listFolder sends each request through a JSON reader
 * that calls parseResponse back for each record. Each callback updates the paging cursor and
 * has_more flag in instance fields and appends one RemoteFileTask per entry to the shared sink.
 * The loop in listFolder reads those fields to decide whether to fetch the next page.
 */
package ZenteVan;

import java.util.ArrayList;

class DropboxFolderLister implements JsonResponseHandler {

    public FileList listFolder(ConnectionSession connection,
                                 String folderName) throws SqlException {




        this.session = connection.getDriver();
        this.sink = new FileList();




        // IncludeSubdirectories chooses recursion, defaulting to off; a DirectoryRetrievalDepth of
        // 0 turns it off whatever that property says.
        boolean recursive = StringUtil.toBoolean(
                connection.getProperty("IncludeSubdirectories"), false);

        int depth = StringUtil.toInt(
                connection.getProperty("DirectoryRetrievalDepth"), -1);
        if (depth == 0) {
            recursive = false;
        }




        // For example, "docs/" becomes "/docs", and null or empty becomes "".
        folderName = normalizePath(folderName);
        String postUri;
        JsonBuilder postData;
        UploadRequest req =
                RequestFactory.create(
                        connection, false);
        do {
            postUri = "https://api.dropboxapi.com/2/files/list_folder";
            postData = new JsonBuilder();
            // Once a page has returned a cursor, later requests go to the continue endpoint and
            // send only the cursor.
            if (this.cursor != null) {
                postUri = postUri + "/continue";
                postData.put("/json/cursor", this.cursor, JsonType.STRING);

            }
            else {

                postData.put(
                        "/json/path",
                        folderName,
                        JsonType.STRING);
                postData.put(
                        "/json/recursive",
                        StringUtil.fromBoolean(recursive),
                        JsonType.BOOLEAN);
            }
            req.setUrl(postUri);

            JsonResponseReader handler = new JsonResponseReader(connection.getSettings());
            handler.setHandler(this);
            ArrayList<String> path =
                    new ArrayList<String>();
            // Records are the top-level object, which carries cursor and has_more, and each item
            // under entries.
            path.add("/json/");
            path.add("/json/entries/");
            handler.setRecordPaths(path);
            HttpCall call = new HttpCall(req, handler);
            call.setBody(postData.toString());
            try {
                call.execute();
            } catch (ErrorChainException ex) {
                // Request failures are converted into a driver exception that names the folder.
                throw DropboxErrors.toException(folderName, ex);
            }
            finally {
                // Runs on success and on failure, so each page's call is released before the next
                // request or the throw.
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
        // Each record overwrites these two fields; the do-while in listFolder repeats only while
        // has_more is true and a cursor is present.
        this.cursor = cfg.get(KEY_CURSOR);
        this.hasMore = StringUtil.toBoolean(
                cfg.get(KEY_HAS_MORE), false);
        // Only records with a .tag are treated as entries. A tag of "folder" makes the task a
        // non-file; any other tag counts as a file.
        if (cfg.get(KEY_TAG) != null) {
            boolean isFolder = cfg.get(KEY_TAG).equals(TYPE_FOLDER);
            // Stays -1 when server_modified is missing or empty.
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

    /**
     * Ensures one leading slash and removes one trailing slash.
     */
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

    /**
     * Entry paths are stored without the leading slash: "/docs/a.txt" becomes "docs/a.txt".
     */
    private static String stripLeadingSlash(String folderName) {





        if (folderName.startsWith("/")) {
            folderName = folderName.substring(1);
        }
        return folderName;
    }

    private ConnectionBase session;
    private FileList sink;
    private String cursor = null;
    private boolean hasMore = false;
}
