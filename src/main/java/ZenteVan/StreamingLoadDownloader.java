/*
 * Downloader that either streams received bytes straight into a BlockStream or falls back to the
 * base class's buffered output. configureAuth builds the upload client, forcing HTTPS and setting
 * the auth header and scheme from the settings. streamingMode chooses between the two paths in
 * both createOutput and onData, so both must see the same value during a transfer.
 */
package ZenteVan;

public class StreamingLoadDownloader
    extends BaseDownloader {

  private boolean streamingMode;
  private BlockStream sink;
  private boolean retryEnabled = false;

  public StreamingLoadDownloader() {
  }

  public StreamingLoadDownloader(ExecutionContext4 context)
      throws SqlException {
    super(context);
  }

  @Override
  public void configureAuth(String host)
      throws SqlException {

    client = new UploadRequest(settings.getCurrentValue(), ConnectionStringParser.parse(settings));
    client.setUrl(host.replaceFirst("(?i)^http://", "https://"));
    prepareSession();

    if (!StringUtil.isBlank(settings.getText("token"))) {
      client.setAuthorization("Bearer " + settings.getText("token"));
    }

    // Kerberos is sent as the Negotiate scheme, the same as Negotiate itself.
    if (StringUtil.equalsIgnoreCase(settings.getText("AuthScheme"), "Negotiate")
        || StringUtil.equalsIgnoreCase(settings.getText("AuthScheme"), "Kerberos")) {
      client.setAuthScheme("Negotiate");
    }
  }

  @Override
  public OutputSink createOutput()
      throws SqlException {
    if (streamingMode) {
      return new StreamingReader(settings, sink);
    }

    DefaultOutput out = new DefaultOutput(settings, true);
    if (retryEnabled) {
      out.attachRetry(this);
    }

    return out;
  }

  @Override
  public void onData(int index,
                     long size,
                     int flags,
                     byte[] data) {
    if (streamingMode) {
      try {
        // Only bytes up to the chunk limit are copied into buffer, but every chunk is forwarded to
        // the sink.
        if (buffer.size() < getChunkLimit()) {
          this.buffer.write(data);
        }
        ((StreamingReader) output).writeBytes(data, 0, data.length);
      } catch (Exception e) {
        // onData cannot throw, so the failure is kept in pendingError for later handling.
        pendingError = e;
      }
    } else {
      super.onData(index, size, flags, data);
    }
  }

  static class StreamingReader
      extends BaseStreamOutput {
    private BlockStream sink;

    public StreamingReader(ExecutionContext4 context, BlockStream sink)
        throws SqlException {
      super(context);
      super.setBuffered(false);
      this.sink = sink;
    }

    public void writeBytes(byte[] data, int startOffset, int endOffset)
        throws Exception {
      sink.write(data, startOffset, endOffset);
    }
  }
}
