package ZenteVan;

/**
   Client that configures a connection for signed receipts and passes its
   callbacks on to a listener.

 */

public class SignedReceiptClient implements DnsCallbackListener
{
	/**
	   Creates a client without a listener.
	 */
	public SignedReceiptClient() 
  {
		this(null);
	}

	/**
	   Creates a client that passes callbacks to the given listener.
	 */
	public SignedReceiptClient(DnsCallbackListener l)
	{
		this(l, null);
	}

	/**
	   Creates a client that passes callbacks to the given listener.
	 */
	public SignedReceiptClient(DnsCallbackListener l, Object userHttp)
	{
		// The listener may be null; every callback checks for it before forwarding.
		super();
		listener = l;
		try 
    {
			// This client is the connection's callback listener and, when no userHttp is given,
			// also its HTTP object.
			engine = new LoggingConnection(this, (userHttp == null) ? this : userHttp);
			// dirty is true while the defaults are applied and is cleared after the try block, so
			// construction always ends with it false.
			engine.dirty = true;
			engine.setStrict(false);
			engine.setToHeader("");
		engine.setSubjectHeader("");
		engine.setFromHeader("1.0");
		engine.setMessageFormat(0);
		engine.setEncryptionAlgorithm("3DES");
		engine.setEncryptionCertificate("");
		// Asks for a signed receipt using pkcs7-signature and sha-256, both marked optional.
		engine.setReceiptOptions("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
		engine.setReceiptTo("");
		engine.setReceiptDeliveryUrl("");
		engine.setLogEnabled(true);
		engine.setSigningCertificate("");
		engine.setSigningKey("");
		engine.setSignatureAlgorithm("sha-256");
		engine.setCompressionMode(0);
		engine.setRetryCount(3);
		engine.setProxyServer("");
		engine.setTimeout(60);
		engine.setLogDirectory("");
		}
		catch (As3Exception e) 
    {
		}
		// Runs whether or not every setter above succeeded.
		engine.dirty = false;
	}

	/**
	   Adds a Header to transmit to the server.

	   @param Header contains a Header name:value pair.
	 */
	public void addHeader(String Header)
	{
		try 
		{
			// As3Exception is wrapped in RuntimeWrapper, so these methods declare no checked
			// exception.
			engine.addHeader(new HeaderField(Header));
		}
		catch (As3Exception e) 
		{
			throw new RuntimeWrapper(e);
		}
	}
	
	/**
	   Adds a recipient to the message.

	   @param addressType identifies the type of address information contained in the address parameter.  
	   @param address  the address of the recipient.
	   @param displayName the name to associate with the recipient when sending to the server
	 */
	public void addRecipient(int addressType, String address, String displayName, String messageId)
    {
		try 
        {
            engine.addHeader(new HeaderField(addressType, address, displayName, messageId));
		}
		catch (As3Exception e)
        {
			throw new RuntimeWrapper(e);
        }
	}
	
	/**
	   Returns the value of a Header field inside the message.

	   @return the value of a Header that exists in the message as a string.
	 */
	public String getHeader(String type)
	{
		try
        {
			return engine.configure(type);
		}
		catch (As3Exception e)
        {
			throw new RuntimeWrapper(e);
        }	
	}

	//These methods just pass along the callback to the user.

	/**
	   Passes a redirect to the listener.
	   
	   @param URL the redirect URL
	   @param status the status code
	   @param cookies the cookies
	 */
	@Override
	public void onRedirect(String URL, int status, String cookies) {
		// Each callback is forwarded unchanged, or dropped when there is no listener.
		if (listener != null) 
        {
			listener.onRedirect(URL, status, cookies);
        }
	}
	
	/**
	   Passes a response header to the listener.
	 */
	@Override
	public void onResponseHeader(String Header, String Value, boolean received, long partID, String filename) 
    {
		if (listener != null) 
        {
			listener.onResponseHeader(Header, Value, received, partID, filename);
        }
	}

	/**
	   Passes a status code to the listener.
	 */
	@Override
	public void onStatusCode(int statusCode) 
    {
		if (listener != null) 
        {
			listener.onStatusCode(statusCode);
        }
	}

	/**
	   Passes an error to the listener.
	 */
	@Override
	public void onError(int errorCode, String discription) 
    {
		if (listener != null) 
        {
			listener.onError(errorCode, discription);
        }
	}
	/**
	   Passes a body block to the listener.
	 */
	@Override
	public void onBody(String Header, byte[] block) 
    {
		if (listener != null) 
        {
			listener.onBody(Header, block);
        }
	}
	/**
	   Passes a failure to the listener.
	 */
	@Override
	public void onFailure(int errorCode, String description) 
    {
		if (listener != null) 
        {
			listener.onFailure(errorCode, description);
        }
	}

	/**
	   Passes response data to the listener.
	 */
	@Override
	public void onResponseData(byte[] data, String header, String version, String label, boolean[] boundaryFound) 
    {
		if (listener != null) 
        {
			listener.onResponseData(data, header, version, label, boundaryFound);
        }
	}

	/**
	   Passes text to the listener.
	 */
	@Override
	public void onText(String text) 
    {
		if (listener != null) 
        {
			listener.onText(text);
        }
	}
	/**
	   Passes a result code to the listener.
	 */ 
	@Override
	public void onCode(int code) 
    {
		if (listener != null) 
        {
			listener.onCode(code);
        }
	}
	/**
	   Passes a data chunk to the listener.
	 */
	@Override
	public void onChunk(int stream, long lastWriteLength, int percentDone, byte[] block) 
    {
		if (listener != null) 
        {
			listener.onChunk(stream, lastWriteLength, percentDone, block);
        }
	}

	private LoggingConnection engine = null;
	
	private DnsCallbackListener listener = null;
}
