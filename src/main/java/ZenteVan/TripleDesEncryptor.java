/*
 * Wraps a CipherEngine set up for 3DES and relays its events to an optional CipherListener. The
 * constructor points the engine's events at this object and raises initializing. It resets the
 * options to empty, false or zero defaults, except the algorithm, the sha-256 hash algorithm and a
 * timeout of 60, then clears initializing. addRawHeader and addHeader wrap their arguments in a
 * HeaderField, and process runs a command string on the engine. Each of these rethrows a
 * DriverException as an unchecked RuntimeWrapper, and each on… callback forwards unchanged to the
 * listener when one is set.
 */
package ZenteVan;

public class TripleDesEncryptor implements CipherEvents
{
    private CipherEngine encryptor = null;
    /**
     * May be null; when it is, engine events are dropped.
     */
    private CipherListener listener = null;

    public TripleDesEncryptor()
    {
        this(null);
    }

    public TripleDesEncryptor(CipherListener thelistener)
    {
        this(thelistener, null);
    }

    public TripleDesEncryptor(CipherListener thelistener, Object source)
    {
        listener = thelistener;

        try
        {
           	// Events go to this object; when source is null this object is also the source.
           	encryptor = new CipherEngine(this, (source == null ? (Object) this : source));
		    	// Raised while the defaults below are applied and cleared after the try.
		    	encryptor.initializing = true;
		    	encryptor.setUseHex(false);
		    	encryptor.setInputFile("");
		    	encryptor.setOverwrite(false);
		    	encryptor.setOutputFile("");
		    	encryptor.setInputMessage("");
		    	encryptor.setOutputMessage("");
		    	encryptor.setKeyPassword("");
		    	encryptor.setAlgorithm("3DES");
		    	encryptor.setIV("");
		    	encryptor.setKey("");
		    	encryptor.setKeySize(0);
		    	encryptor.setCertStore("");
		    	encryptor.setCertStorePassword("");
		    	encryptor.setCertSubject("");
		    	encryptor.setCertEncoded("");
		    	encryptor.setRecipientCertStore("");
		    	encryptor.setRecipientCertStorePassword("");
		    	encryptor.setRecipientCertSubject("");
		    	encryptor.setRecipientCertEncoded("");
		    	encryptor.setSignerCertStore("");
		    	encryptor.setSignerCertStorePassword("");
		    	encryptor.setSignerCertSubject("");
		    	encryptor.setDetachedSignature(false);
		    	encryptor.setSignerCertEncoded("");
		    	encryptor.setSignature("");
		    	encryptor.setSignatureFile("");
		    	encryptor.setPublicKey("");
		    	encryptor.setPrivateKey("");
		    	encryptor.setPrivateKeyPassword("");
		    	encryptor.setSalt("");
		    	encryptor.setIncludeHeaders(false);
		    	encryptor.setCompress(false);
		    	encryptor.setCompressionMethod("");
		    	encryptor.setEncodingName("");
		    	encryptor.setMacKey("");
		    	encryptor.setUseMac(false);
		    	encryptor.setMac("");
		    	encryptor.setHashAlgorithm("sha-256");
		    	encryptor.setIterations(0);
		    	encryptor.setKeyDerivation("");
		    	encryptor.setInitialValue("");
		    	encryptor.setTimeout(60);
		    	encryptor.setLocalHost("");
		    	encryptor.setProxyHost("");
		    	encryptor.setUserData("");
        }
        catch (DriverException ex) {}
        encryptor.initializing = false;
    }

	public void addRawHeader(String key)
	{
		try
		{
			// The key alone goes to HeaderField's single-string constructor.
			encryptor.addHeader(new HeaderField(key));
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public void addHeader(int a, String s1, String s2, String s3)
	{
		try
		{
			// The four arguments reach HeaderField in the same order.
			encryptor.addHeader(new HeaderField(a, s1, s2, s3));
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public String process(String data)
	{
		try
		{
			// Returns the engine's result for the command string; failures surface as
			// RuntimeWrapper, so callers need no throws clause.
			return encryptor.processCommand(data);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

    @Override
    public void onError(int errorcode, String msg)
    {
        // Every callback below checks the listener first and forwards its arguments unchanged.
        if (listener != null)
        {
            listener.error(errorcode, msg);
        }
    }

    @Override
    public void onFilterData(int filterindex, String data)
    {
        if (listener != null)
        {
            listener.filterData(filterindex, data);
        }
    }

    @Override
    public void onWarning(int errorcode, String msg)
    {
        if (listener != null)
        {
            listener.warning(errorcode, msg);
        }
    }

    @Override
    public void onKeyRequest(String key, boolean values[])
    {
        if (listener != null)
        {
            // The values array is passed as is, so changes the listener makes to it are seen by
            // the engine that raised the event.
            listener.keyRequest(key, values);
        }
    }

    @Override
    public void onCredentialRequest(String s1, String s2, String dsn, String s3, String s4, boolean flag)
    {
        if (listener != null)
        {
            listener.credentialRequest(s1, s2, dsn, s3, s4, flag);
        }
    }

    @Override
    public void onCertificate(byte pic[], String s1, String s2, String s3, boolean values[])
    {
        if (listener != null)
        {
            // As with key requests, the values array is shared with the engine rather than copied.
            listener.certificate(pic, s1, s2, s3, values);
        }
    }

    @Override
    public void onNotice(String value)
    {
        if (listener != null)
        {
            listener.notice(value);
        }
    }

    @Override
    public void onTransfer(int fontId, long pos, int mode, byte mapping[])
    {
        if (listener != null)
        {
            listener.transfer(fontId, pos, mode, mapping);
        }
    }
}
