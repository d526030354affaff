/*
 * Inserts rows by staging them in a GCS bucket and then running a load job into the destination
 * table. processRows serializes the cursor rows into one string and uploads its bytes through a
 * ResultStreamReader. On success it writes load settings into the shared session, starts the job
 * and waits for it. It then asks the reader to finish and waits for that as well. Each reader step
 * must have its listener set first, and the reader is closed on every path.
 */
package ZenteVan;

import java.io.ByteArrayInputStream;
import java.util.Vector;

class GcsStagedInserter extends AbstractQueryJob {
  public GcsStagedInserter(ExecutionContext4 service, InsertedRow session, TableStore table) {
    super(service, session, table);
  }

  /// Stages the rows as a file in a GCS bucket, loads that file into the destination table and deletes the staged
  /// file afterwards.  Failures are reported to the callback when one is set, and thrown otherwise.
  @Override
  public void processRows(ResultCursor rs, int[] readIdxs, ColumnMetadata2[] srcCols) throws SqlException {
    refreshLastResult();
    StringBuilder builder = new StringBuilder();
    // The row count is used twice: waitForJob checks the load against it, and it is reported as
    // the affected rows when polling.
    int rowCount = readRows(rs, readIdxs, srcCols, builder);
    ByteArrayInputStream in = new ByteArrayInputStream(StringUtil.getBytes(builder.toString()));
    String folder = StringUtil.coalesce(this.session.get("GCSBucketFolder"), "");
    if (folder.equals("/")) {
      folder = "";
    }
    String fileName = this.session.get("FixedGCSFileName");
    // Without a fixed name, each call stages its own file, named gcs_stage_<id>.json.
    if (StringUtil.isNullOrEmpty(fileName)) {
      fileName = "gcs_stage_" + StringUtil.newId() + ".json";
    }
    GcsOptions options = new GcsOptions();
    options.accessToken = this.session.get("OAuthAccessToken");
    options.bucket = this.session.get("GCSBucket");
    options.folder = folder;
    options.fileName = fileName;
    // The bucket is checked before the reader is created, so a missing bucket fails before
    // anything is uploaded.
    if (StringUtil.isNullOrEmpty(options.bucket)) {
      throw ExceptionFactory.fromError(new ErrorInfo2(327683, "A GCSBucket must be provided in GCSStaging mode"));
    }
    ResultStreamReader reader = ResultStreamReader.create(options, (ConnectionSettings2) this.service.getObject("connection"));
    try {
      ResultObserver callbackTarget = new ResultObserver();
      reader.setListener(callbackTarget);

      try {
        reader.load(in);
        reader.start();
      } catch (Exception e) {
        throw ExceptionFactory.wrap(e);
      }

      // Blocks until the upload reports back; an empty or null error means the upload succeeded.
      callbackTarget.waitForCompletion();
      String outcome = callbackTarget.error;
      if (StringUtil.isNullOrEmpty(outcome)) {
        StringBuilder path = new StringBuilder();
        path.append("gs://").append(options.bucket);
        if (!StringUtil.isNullOrEmpty(folder)) {
          if (!folder.startsWith("/")) {
            path.append("/");
          }
          path.append(folder);
          if (!folder.endsWith("/")) {
            path.append("/");
          }
        } else {
          path.append("/");
        }
        path.append(fileName);
        // These session entries configure the load job: it appends newline-delimited JSON to the
        // existing table and never creates one.
        this.session.set("SourceURIs", path.toString());
        this.session.set("DestinationTable", this.session.get("TableId"));
        this.session.set("SourceFormat", "NEWLINE_DELIMITED_JSON");
        this.session.set("CreateDisposition", "CREATE_NEVER");
        this.session.set("WriteDisposition", "WRITE_APPEND");
        SqlException loadingError = null;
        String jobId = "";
        String location = "";

        boolean loaded;
        try {
          InsertedRow[] results = this.service.fetchAll(new LoadJobBuilder(), this.session);
          jobId = results[0].get("JobId");
          location = results[0].get("Region");
          loaded = this.waitForJob(jobId, location, rowCount);
        } catch (SqlException e) {
          // The error is held back so the staged file is deleted before it is thrown or reported.
          loaded = false;
          loadingError = e;
        } finally {
          // Delete the staged file.
          ResultObserver drop = new ResultObserver();
          reader.setListener(drop);
          reader.finish();
          drop.waitForCompletion();
          if (loadingError != null) {
            if (this.callback == null) {
              throw loadingError;
            }
            Vector columns = TableListing.createRow("Unable to load rows from GCS to BigQuery", StringUtil.getMessage(loadingError));
            columns.add(jobId);
            columns.add(location);

            try {
              this.callback.write(TableStore.ERRORS, columns);
            } catch (Exception e) {
              throw ExceptionFactory.wrap(e);
            }
          } else if (!StringUtil.isNullOrEmpty(drop.error)) {
            throw ExceptionFactory.fromError(new ErrorInfo2("Could not delete staged rows from GCS: " + drop.error));
          }
        }

        if (this.polling) {
          // Example: 50 rows and a successful load set "50"; a failed load reported to the
          // callback sets "0".
          this.service.setText("@affectedrows", loaded ? "" + rowCount : "0");
          this.service.flush();
        }
        return;
      }

      if (this.callback == null) {
        throw ExceptionFactory.fromError(new ErrorInfo2("Could not upload rows into GCS: " + outcome));
      }

      Vector row = TableListing.createRow("Unable to upload rows into GCS", outcome);
      // Two empty entries stand in the job id and location columns that the load error row fills.
      row.add("");
      row.add("");

      try {
        this.callback.write(TableStore.ERRORS, row);
      } catch (Exception e) {
        throw ExceptionFactory.wrap(e);
      }
    } finally {
      // Runs on every path, including thrown errors.
      reader.close();
    }
  }
}
