/*
 * Wraps a CipherSettings client that the constructor builds and resets to fixed defaults. The
 * client is handed this wrapper, and onError passes any reported error on to the listener given
 * here. Property reads go to the client's config and surface driver errors as unchecked
 * exceptions.
 */
package ZenteVan;

/** Wrapper around CipherSettings that forwards errors to a CipherListener. */
public class CipherSettingsWrapper implements ErrorListener {
	private CipherSettings client;
	private ErrorListener listener;

	public CipherSettingsWrapper() {
		this(null);
	}

	public CipherSettingsWrapper(ErrorListener listener) {
		this(listener, null);
	}

	/**
	 * Both shorter constructors end here, with null for each argument they lack.
	 */
	public CipherSettingsWrapper(ErrorListener listener, Object eventPort) {
		client = null;
		this.listener = null;

		this.listener = listener;
		try {
			// A null eventPort is replaced by this wrapper, so the client's second argument is
			// never null.
			client =
				new CipherSettings(
					this,
					eventPort == null ? this : eventPort);
			// The initializing flag stays raised through the setter calls below and is lowered
			// after the try block.
			client.initializing = true;
			client.setActive(false);
			client.setCertStore("");
			client.setUseHex(false);
			client.setCertStorePassword("");
			client.setCertStoreType("");
			client.setCertSubject("");
			client.setInputData("");
			// Every property starts empty, false or zero except the algorithm, which starts as
			// 3DES.
			client.setAlgorithm("3DES");
			client.setOutputFile("");
			client.setInputFile("");
			client.setKeySize(0);
			client.setKey("");
			client.setIV("");
			client.setSalt("");
			client.setPassphrase("");
			client.setSignerCertStore("");
			client.setSignerCertStorePassword("");
			client.setRecipientCertStore("");
			client.setRecipientCertStorePassword("");
			client.setRecipientCertStoreType("");
			client.setRecipientCertSubject("");
			client.setSignerCertStoreType("");
			client.setOverwrite(false);
			client.setSignerCertSubject("");
			client.setHashAlgorithm("");
			client.setSignatureAlgorithm("");
			client.setOutputData("");
			client.setSignature("");
			client.setHashValue("");
			client.setEncoding("");
			client.setDetached(false);
			client.setInputBytes(new byte[0]);
			client.setKeyPassword("");
			client.setCompress(false);
			client.setCompressionAlgorithm("");
			client.setKeyFile("");
			client.setKeyFormat("");
			client.setIncludeCertificates(false);
			client.setMacAlgorithm("");
			client.setMacKey("");
			client.setPublicKey("");
			client.setPrivateKey("");
			client.setKeyId("");
		} catch (DriverException exp) {
			// shall not get here
		}
		client.initializing = false;
	}

	public String getProperty(String name) {
		try {
			return client.config(name);
		} catch (DriverException exp) {
			// The checked DriverException is wrapped so that callers of getProperty need not
			// declare it.
			throw new RuntimeWrapper(exp);
		}
	}

	/** Forwards an error reported by the client to the listener. */
	@Override
	public void onError(int errorCode, String message) {
		// With no listener set, reported errors are dropped.
		if (listener != null) {
			listener.onError(errorCode, message);
		}
	}

}
