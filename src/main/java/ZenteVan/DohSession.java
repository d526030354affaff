/*
 * Sends DNS queries over a persistent HTTP connection in one of three request modes chosen by the
 * config, then hands the response bytes for the current host and port back to the config. Error,
 * text and response-data events from the connection go to an optional ResponseCallback, with the
 * host and port added. setActive applies the config's timeout and resets the per-endpoint buffers.
 */
package ZenteVan;

import java.util.Hashtable;

class DohSession extends HttpConnection implements ControlHandle {
   private DohConfig config = null;
   private ResponseCallback listener = null;
   /**
    * Response bytes per endpoint, keyed by "host:port"; setActive replaces the table with an empty
    * one.
    */
   private Hashtable pendingBuffers = new Hashtable();
   private boolean active = false;

   public DohSession(Object callback, Object context, DohConfig dohConfig) {
      super(null, context);
      this.setPersistent(true);
      this.config = dohConfig;
      // A callback of any other type is ignored, so listener stays null and each forwarding method
      // below does nothing.
      if (callback instanceof ResponseCallback) {
         this.listener = (ResponseCallback)callback;
      }

   }

   @Override
   public boolean isActive() {
      return this.active;
   }

   @Override
   public void setActive(boolean active) {
      // Only activating a control that is already active is rejected; every other call still
      // resets the timeout and the buffers.
      if (this.isActive() && active) {
         throw new DriverException(104, "Control is already Active.");
      } else {
         this.setTimeout(this.config.getTimeout());
         this.active = active;
         this.pendingBuffers = new Hashtable();
      }
   }

   @Override
   public void sendQuery(byte[] query) throws DriverException {
      // A null or empty query sends nothing and reports nothing to the config.
      if (query != null && query.length != 0) {
         int length = query.length;
         // Mode 0 sends the raw message bytes as post data; mode 1 puts them base64url-encoded in
         // the dns parameter; mode 2 builds the URL from the config's query name and type and
         // ignores the bytes.
         if (this.config.getRequestMode() == 0) {
            this.setUrl(this.config.getServerUrl());
            this.setPostData(query, 0, length);
            this.setContentType("application/dns-message");
            this.setAccept("application/dns-message");
            this.send(2);
         } else if (this.config.getRequestMode() == 1) {
            // The encoded query is at the end of the URL, so trimming trailing '=' characters
            // strips its padding.
            this.setUrl(ArrayUtils.trimEnd(this.config.getServerUrl() + "?dns=" + ArrayUtils.toBase64Url(query), new char[]{'='}));
            this.setAccept("application/dns-message");
            this.send(1);
         } else if (this.config.getRequestMode() == 2) {
            this.setUrl(this.config.getServerUrl() + "?name=" + this.config.getQueryName() + "&ct=application/dns-json&do=false&cd=1&type=" + this.config.getQueryType());
            this.send(1);
         }

         this.appendResponse(this.getResponseData(), this.getHost(), this.getPort());
      }
   }

   /**
    * Appends data to the endpoint's buffer, passes the whole buffer to the config, then
    * disconnects and empties the buffer, so each call reports only the bytes from its own
    * response.
    */
   private void appendResponse(byte[] data, String host, int port) {
      String key = host + ":" + port;
      ByteOutputBuffer buffer = null;
      if (!this.pendingBuffers.containsKey(key)) {
         buffer = new ByteOutputBuffer();
         SysUtil.mapPut(this.pendingBuffers, key, buffer);
      } else {
         buffer = (ByteOutputBuffer)SysUtil.mapGet(this.pendingBuffers, key);
      }

      buffer.appendBytes(data);
      this.config.onResponse(buffer.toArray(), host, port);

      try {
         // A failed disconnect is ignored so that the buffer is still cleared.
         this.disconnect(false, false);
      } catch (DriverException e) {
         // errors while disconnecting are ignored
      }

      buffer.clear();
   }

   @Override
   public void onError(int code, String message) {
      if (this.listener != null) {
         this.listener.onError(code, message);
      }

   }

   @Override
   public void onText(String text) {
      if (this.listener != null) {
         this.listener.onText(this.getHost(), this.getPort(), text);
      }

   }

   @Override
   public void onResponseData(byte[] data, String header, String value, String extra, boolean[] flags) {
      if (this.listener != null) {
         this.listener.onResponseData(this.getHost(), this.getPort(), data, header, value, extra, flags);
      }

   }

   /**
    * finish, release and cancel map onto the connection's complete, dispose and abort.
    */
   @Override
   public void finish() {
      super.complete();
   }

   @Override
   public void release() {
      super.dispose();
   }

   @Override
   public void cancel() {
      super.abort();
   }
}
