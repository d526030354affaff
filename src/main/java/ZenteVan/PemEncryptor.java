/*
 * Wraps a KeyEncoder set up for PEM output, with encryption, signing and compression turned off,
 * and exposes its encrypt call. It also acts as the encoder's LogListener and passes each event on
 * to an optional outer listener.
 */
package ZenteVan;

public class PemEncryptor implements LogListener
{
    private KeyEncoder cipher = null;
	private LogListener listener = null;

	public PemEncryptor()
	{
		this(null);
	}

	public PemEncryptor(LogListener listener)
	{
		this(listener, null);
	}

	public PemEncryptor(LogListener listener, Object owner)
	{
		super();

		this.listener = listener;

		try {
			// With no owner given, this object is the owner. configuring stays true while the
			// defaults are applied and is reset afterwards.
			this.cipher = new KeyEncoder(this, owner == null ? this : owner);
			this.cipher.configuring = true;

			this.cipher.setPkcs8Encryption(false);
			this.cipher.setUseEncryption(false);
			this.cipher.setInitializationVector(new byte[0]);
			this.cipher.setPkcs8Format(false);
			this.cipher.setEncryptionCipher("3DES");
			this.cipher.setIterationCount(1);
			this.cipher.setPassword("");
			this.cipher.setSalt(new byte[0]);
			this.cipher.setEncryptionKey("");
			this.cipher.setOutputFormat("PEM");
			this.cipher.setSigningAlgorithm("SHA256");
			this.cipher.setUseSigning(false);
			this.cipher.setUseCompression(false);
		}
  		catch(DriverException e) {/*ignore*/}

		this.cipher.configuring = false;
	}

	public String encrypt(String key)
	{
		try {
			return this.cipher.encrypt(key);
		} catch(DriverException e) {
			// The checked DriverException is rethrown unchecked, wrapped in a RuntimeWrapper.
			throw new RuntimeWrapper(e);
		}
	}

	@Override
	public void logEvent(int type, String message)
	{
		// With no listener, each log callback is dropped.
		if (listener != null) listener.logEvent(type, message);
	}

	@Override
	public void logEventDetail(int type, String message, String extra)
	{
		if (listener != null) listener.logEventDetail(type, message, extra);
	}

	@Override
	public void logTransfer(String p1, String p2, String p3, String p4)
	{
		if (listener != null) listener.logTransfer(p1, p2, p3, p4);
	}

	@Override
	public void logTransferBytes(String p1, String p2, String p3, byte[] p4)
	{
		if (listener != null) listener.logTransferBytes(p1, p2, p3, p4);
	}
}
