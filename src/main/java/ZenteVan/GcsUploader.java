package ZenteVan;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Google Cloud Storage multi-part uploader.
 *
 * Reads the object as a stream in ChunkSize-sized blocks (default 5 MiB),
 * uploads each block as a separate part on a worker pool, then
 * completes (or aborts on failure) the multipart upload.
 */
class GcsUploader {

    private final Object lock = new Object();
    private final ConnectionSession config;

    public GcsUploader(ConnectionSession config) {
        this.config = config;
    }

    /**
     * Upload by reading |content| block by block, starting a multipart upload
     * and transferring the blocks in parallel.
     */
    public void upload(String bucket, String objectName, InputStream content) throws SqlException {

        int blockSize = chunkSize(config);
        String objectPath = objectUrl(bucket, objectName);

        // chunking disabled: upload in a single request
        if (blockSize == -1) {
            putObject(config, objectPath, content);
            return;
        }

        // initiate a multi-part upload request to get an upload id
        String uploadId = initiateMultipart(config, objectPath);

        // read the stream block by block and submit to the worker pool
        Hashtable partTags = new Hashtable();
        UploadListener listener = new UploadListener();
        TaskPool threadPool = new TaskPool(listener, StringUtil.toIntOrDefault(config.getConnectionSetting("MaxThreads"), 5));
        threadPool.setBlocking(true);
        try {
            int partNum = 0;
            byte[] block;
            while (true) {
                block = new byte[blockSize];
                int len = StringUtil.readFully(content, block);
                if (len <= 0) break;
                if (len != blockSize) {
                    // shrink to final partial block
                    byte[] sized = new byte[len];
                    System.arraycopy(block, 0, sized, 0, len);
                    block = sized;
                }

                // add a new part upload job to the pool's queue
                ConnectionSession clone = new ConnectionSession(config);
                threadPool.submit(new PartUploadJob(++partNum, objectPath, uploadId, block, clone, partTags));
            }

            // wait for transfer to complete
            do {
                synchronized (lock) {
                    StringUtil.waitOn(lock, 20);
                }
            } while (listener.getCompletedCount() < partNum);

            // test for errors and finalise the upload
            Exception err = listener.getError();
            if (err != null) {
                // abort the multi-part upload
                try {
                    abortMultipart(config, objectPath, uploadId);
                }
                catch (Exception se) {
                    throw ExceptionFactory.wrap(err, ErrorInfo2.fromThrowable(se).build());
                }
                throw ExceptionFactory.wrap((Throwable) err);
            } else {
                // complete the multi-part upload
                completeMultipart(config, objectPath, uploadId, partTags);
            }

        } finally {
            threadPool.shutdown();
        }
    }

    // build a URL to access a GCS object
    static String objectUrl(String bucket, String objectName) {
        return "https://storage.googleapis.com/" + StringUtil.urlEncode(bucket) + "/" + StringUtil.urlEncode(objectName);
    }

    private static int chunkSize(ConnectionSession config) throws SqlException {
        int chunkSize = StringUtil.toIntOrDefault(config.getProperty("ChunkSize"),
                               StringUtil.toIntOrDefault(config.getConnectionSetting("ChunkSize"), 5));
        return (chunkSize == -1) ? -1 : chunkSize * 1024 * 1024;
    }

    // build a new HTTP request object
    static UploadRequest newRequest(ConnectionSession config) throws SqlException {
        config.release();
        UploadRequest req = new UploadRequest(config.getProperties(), config.getConnection());
        req.getHeaders().clear();
        req.setErrorCodePath("/Error/Code");
        req.getErrorHeaders().clear();
        req.setErrorMessagePath("/Error/Message");
        req.setAuthorization("Bearer " + config.getProperty("token"));
        return req;
    }

    // single-request upload - simple HTTP PUT
    private static void putObject(ConnectionSession config, String objectPath, InputStream content) throws SqlException {
        UploadRequest req = newRequest(config);
        req.setUrl(objectPath);
        req.setContentType("application/octet-stream");
        req.setBody(content);
        HttpExecutor.execute(new RequestExecution(req), "PUT");
    }

    private static String initiateMultipart(ConnectionSession config, String objectPath) throws SqlException {
        // POST objectPath?uploads
        final ResponseBuffer buffer = new ResponseBuffer();
        JobRunner.run(config, () -> {
            buffer.clear();
            UploadRequest req = newRequest(config);
            req.setUrl(objectPath + "?uploads");
            RequestExecution exec = new RequestExecution(req);
            exec.setHandler(buffer);
            HttpExecutor.execute(exec, "POST");
        });

        // get the upload id from the XML response
        XmlPathReader xml = new XmlPathReader();
        xml.load(buffer.getContent());
        xml.select("/InitiateMultipartUploadResult/UploadId");
        return xml.getText();
    }

    private static void completeMultipart(ConnectionSession config, String objectPath, String uploadId,
                                          Hashtable pleTags) throws SqlException {

        // build XML request body
        XmlPathWriter xml = new XmlPathWriter();
        xml.addElement("CompleteMultipartUpload");
        for (int i = 0; i < pleTags.size(); i++) {
            xml.addElement("CompleteMultipartUpload/Part[" + i + "]");
            xml.addElement("CompleteMultipartUpload/Part[" + i + "]/PartNumber", StringUtil.intToString(i + 1));
            xml.addElement("CompleteMultipartUpload/Part[" + i + "]/ETag", (String) pleTags.get(i + 1));
        }
        final String body = xml.toString();

        // POST objectPath?uploadId=[id]
        JobRunner.run(config, () -> {
            UploadRequest req = newRequest(config);
            req.setUrl(objectPath + "?uploadId=" + uploadId);
            RequestExecution exec = new RequestExecution(req);
            exec.setBody(body);
            HttpExecutor.execute(exec, "POST");
        });
    }

    private static void abortMultipart(ConnectionSession config, String objectPath, String uploadId) throws SqlException {
        // DELETE objectPath?uploadId=[id]
        JobRunner.run(config, () -> {
            UploadRequest req = newRequest(config);
            req.setUrl(objectPath + "?uploadId=" + uploadId);
            HttpExecutor.execute(new RequestExecution(req), "DELETE");
        });
    }

    /**
     * Task listener to track the status of the worker pool.
     */
    static class UploadListener implements PoolListener {

        private Exception error;
        private final AtomicInteger completedCount = new AtomicInteger(0);

        @Override
        public void workerCreated(TaskWorker worker) {
        }

        @Override
        public void workerStopped(TaskWorker worker) {
        }

        @Override
        public void workerStarted(TaskWorker worker) {
        }

        @Override
        public void taskStarted(TaskWorker worker, NamedTask task) {
        }

        @Override
        public void taskFinished(TaskWorker worker, NamedTask task) {
            completedCount.incrementAndGet();
        }

        @Override
        public void taskFailed(TaskWorker worker, NamedTask task, Exception e) {
            error = e;
            completedCount.incrementAndGet();
        }

        @Override
        public void log(String message) {
        }

        /**
         * Returns an error raised by any of the worker threads.
         */
        public Exception getError() {
            return error;
        }

        /**
         * Returns the number of jobs completed by the worker pool.
         */
        public int getCompletedCount() {
            return completedCount.get();
        }
    }

    /**
     * Task to upload a part of a large object.
     */
    static class PartUploadJob implements NamedTask {

        private final int partNumber;
        private final byte[] data;
        private final String objectPath;
        private final String uploadId;
        private final ConnectionSession config;
        private final Hashtable etags;

        public PartUploadJob(int partNumber, String objectPath, String uploadId,
                             byte[] data, ConnectionSession config, Hashtable etags) {
            this.partNumber = partNumber;
            this.data = data;
            this.objectPath = objectPath;
            this.uploadId = uploadId;
            this.config = config;
            this.etags = etags;
        }

        @Override
        public void run(TaskWorker worker) throws Exception {
            // PUT objectPath?partNumber=[num]&uploadId=[id]
            final String path = objectPath + "?partNumber=" + partNumber + "&uploadId=" + uploadId;

            JobRunner.run(config, () -> {
                UploadRequest req = newRequest(config);
                req.setUrl(path);
                req.setContentType("application/octet-stream");
                RequestExecution exec = new RequestExecution(req);
                exec.setBody(data);
                HttpExecutor.execute(exec, "PUT");
                String etag = StringUtil.asString(exec.getResponseHeaders().get("etag"));
                etags.put(partNumber, etag);
            });
        }

        @Override
        public String getName() {
            return "GCloudUploadPartJob-" + partNumber;
        }
    }
}
