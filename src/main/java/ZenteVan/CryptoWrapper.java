/*
 * Wraps a CryptoComponent for callers: the constructor creates it with this object receiving its
 * events and loads a default configuration. sendText, sendRecord and getConfig forward to the
 * component and rethrow a DriverException as a RuntimeWrapper. Each event callback is passed on to
 * the optional listener.
 */
package ZenteVan;

public class CryptoWrapper implements CryptoEventSink
{
    private CryptoComponent component = null;

    /**
     * May be null; every callback checks it and drops the event when no listener was given.
     */
    private CryptoEventSink listener = null;

    public CryptoWrapper()
    {
        this(null);
    }

    public CryptoWrapper(CryptoEventSink listener)
    {
        this(listener, null);
    }

    /**
     * caller falls back to this wrapper when null, so the component never receives a null caller
     * object.
     */
    public CryptoWrapper(CryptoEventSink listener, Object caller)
    {
        this.listener = listener;

        try
        {
            this.component = new CryptoComponent(this, caller != null ? caller : this);
            this.component.dirty = true;

            this.component.setStrict(false);
            this.component.setCipherMode(0);
            this.component.setPassword("");
            this.component.setInitVector("");
            this.component.setSalt("");
            this.component.setAlgorithm("3DES");
            this.component.setKeyAlias("");
            this.component.setFeedback(0);
            this.component.setBinary(true);
            this.component.setArmor(false);
            this.component.setCertificate("");
            this.component.setPrivateKey("");
            this.component.setKeySize(0);
            this.component.setTempDir("");
            this.component.setRecipient("");
            this.component.setSigner("");
            this.component.setKeyStore("");
            this.component.setIterations(0);
            this.component.setHashAlgorithm("SHA256");
            this.component.setRetryCount(0);
            this.component.setRounds(3);
            this.component.setLabel("");
            this.component.setTimeout(60);

        }
        catch (DriverException e)
        {
        }
        
        // A DriverException from any setter stops the remaining defaults from being applied, and
        // execution then continues here.
        this.component.dirty = false;
    }

    public void sendText(String text)
    {
        try
        {
            // The text is wrapped in a HeaderField before sending, and a DriverException comes
            // back unchecked as a RuntimeWrapper.
            this.component.send(new HeaderField(text));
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
            // The four-argument HeaderField carries the document type, the from and to values and
            // the text.
            this.component.send(new HeaderField(tradeDocumentType, from, to, text));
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
            // Uses the same exception wrapping as the send methods.
            return this.component.configure(configurationString);
        }
        catch (DriverException e)
        {
            throw new RuntimeWrapper(e);
        }
    }

    // Event sink implementation.
    @Override
    public void onFieldValue(String field, int segmentEposition, String value)
    {
        // Every callback below follows this pattern: the event reaches the listener unchanged, or
        // is ignored when none was set.
        if (listener != null)
        {
            listener.onFieldValue(field, segmentEposition, value);
        }
    }

    @Override
    public void onProgress(int percentDone)
    {
        if (listener != null)
        {
            listener.onProgress(percentDone);
        }
    }
    
    @Override
    public void onMessage(int messageType, String message)
    {
        if (listener != null)
        {
            listener.onMessage(messageType, message);
        }
    }

    @Override
    public void onNote(String note)
    {
        if (listener != null)
        {
            listener.onNote(note);
        }
    }

    @Override
    public void onStatus(int statusCode, String description)
    {
        if (listener != null)
        {
            listener.onStatus(statusCode, description);
        }
    }

    @Override
    public void onSignature(byte[] certificate, String signerInfo, String signingTime, String signatureAlgorithm, boolean[] encrypted)
    {
        if (listener != null)
        {
            // The listener receives the very same encrypted array object, so any element it sets
            // is visible to whoever raised the event.
            listener.onSignature(certificate, signerInfo, signingTime, signatureAlgorithm, encrypted);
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
    public void onCount(int count)
    {
        if (listener != null)
        {
            listener.onCount(count);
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
