/*
 * Wraps a GisbComponent: the constructor creates it with this object receiving its events, then
 * loads defaults such as version 1.6, the signed-receipt protocol settings and a timeout of 60.
 * sendText, sendRecord and getConfig forward to the component and rethrow a DriverException as a
 * RuntimeWrapper. Every listener callback is relayed to the optional listener.
 */
package ZenteVan;

public class GisbSender implements GisbListener
{
    private GisbComponent sender = null;

    /**
     * May be null, in which case the callbacks drop their events.
     */
    private GisbListener listener = null;

    public GisbSender()
    {
        this(null);
    }

    public GisbSender(GisbListener listener)
    {
        this(listener, null);
    }

    public GisbSender(GisbListener listener, Object caller)
    {
        this.listener = listener;

        try
        {
            // When caller is null, the wrapper itself is passed as the caller.
            this.sender = new GisbComponent(this, caller != null ? caller : this);
            // dirty stays true through the default setup and is cleared at the end, even if a
            // setter threw.
            this.sender.dirty = true;

            this.sender.setStrict(false);
            this.sender.setSyncObject("");
            this.sender.setAuthor("");
            this.sender.setLogEnabled(false);
            this.sender.setVersion("1.6");
            this.sender.setTitle("");
            this.sender.setPayload(new byte[0]);
            // The protocol options form one string, with entries separated by semicolons and each
            // entry's values separated by commas.
            this.sender.setProtocolSettings("signed-receipt-protocol=optional, pgp-signature; signed-receipt-micalg=optional, sha1, md5");
            this.sender.setIdentifier("");
            this.sender.setReceiptType("gisb-acknowledgement-receipt");
            this.sender.setBody(new byte[0]);
            this.sender.setStoreMessages(false);
            this.sender.setRetryCount(0);
            this.sender.setOutputFile("");
            this.sender.setTimeout(60);
            this.sender.setOutboxPath("");

            this.sender.setUserAgent("IPWorks EDI GISBSender Component - www.nsoftware.com");
        }
        catch (DriverException e)
        {
        }

        // A DriverException from any setter skips the remaining defaults, the user agent included,
        // and is swallowed before this line runs.
        this.sender.dirty = false;
    }
    
    public void sendText(String text)
    {
        try
        {
            // The text is wrapped in a HeaderField before sending, and errors come back unchecked.
            this.sender.send(new HeaderField(text));
        }
        catch (DriverException e)
        {
            throw new RuntimeWrapper(e);
        }
    }
    
    public void sendRecord(int tradeDocumentType, String from, String to, String text)
    {
        try
        {
            this.sender.send(new HeaderField(tradeDocumentType, from, to, text));
        }
        catch (DriverException e)
        {
            throw new RuntimeWrapper(e);
        }
    }
    
    public String getConfig(String configurationString)
    {
        try
        {
            // Uses the same DriverException wrapping as the send methods.
            return this.sender.configure(configurationString);
        }
        catch (DriverException e)
        {
            throw new RuntimeWrapper(e);
        }
    }
    
    // Event sink implementation.
    @Override
    public void onInfo(int statusCode, String description)
    {
        // Each callback below forwards its arguments unchanged to the listener, or does nothing
        // when none was given.
        if (listener != null)
        {
            listener.onInfo(statusCode, description);
        }
    }

    @Override
    public void onWarning(int warningCode, String message)
    {
        if (listener != null)
        {
            listener.onWarning(warningCode, message);
        }
    }

    @Override
    public void onDebug(int level, String message)
    {
        if (listener != null)
        {
            listener.onDebug(level, message);
        }
    }

    @Override
    public void onHeader(String field, String value)
    {
        if (listener != null)
        {
            listener.onHeader(field, value);
        }
    }

    @Override
    public void onData(String mimeType, byte[] payloadData)
    {
        if (listener != null)
        {
            listener.onData(mimeType, payloadData);
        }
    }

    @Override
    public void onSignature(byte[] payloadData, String protocol, String mimeType, String algorithm, boolean[] signed)
    {
        if (listener != null)
        {
            // The listener receives the same signed array object, so values it sets are seen by
            // the code that raised the event.
            listener.onSignature(payloadData, protocol, mimeType, algorithm, signed);
        }
    }

    @Override
    public void onText(String payloadData)
    {
        if (listener != null)
        {
            listener.onText(payloadData);
        }
    }

    @Override
    public void onRecord(int tradeDocumentType, long totalLineBytes, int restParamsDeprecated, byte[] resultData)
    {
        if (listener != null)
        {
            listener.onRecord(tradeDocumentType, totalLineBytes, restParamsDeprecated, resultData);
        }
    }
}
