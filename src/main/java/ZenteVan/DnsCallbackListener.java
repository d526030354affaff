/*
 * Callback contract for an HTTP-style exchange. Implementers receive redirects, response headers,
 * status codes, errors, failures, body bytes, text and chunked data. The interface only declares
 * these events; when and in what order they fire is up to the caller.
 */
package ZenteVan;

public abstract interface DnsCallbackListener
{
   public abstract void onRedirect(String header, int status, String location);

   public abstract void onResponseHeader(String header , String value, boolean header1
         , long status, String location);

   public abstract void onStatusCode(int errorCode);

   public abstract void onError(int errorCode, String errorMessage);

   public abstract void onBody(String header, byte[] body);

   public abstract void onFailure(int errorCode, String errorMessage);

   public abstract void onResponseData(byte[] body, String header
      , String ipAddress, String port, boolean[] isRequest);

   public abstract void onText(String body);

   public abstract void onCode(int sessionId);

   /**
    * Receives one piece of data together with its session, request handle and error code.
    */
   public abstract void onChunk(int sessionId, long requestHandle, int error, byte[] data);
}
