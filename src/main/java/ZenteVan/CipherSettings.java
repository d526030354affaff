package ZenteVan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of a cipher operation kept for CipherSettingsWrapper: certificate stores and subjects,
 * algorithm, key, IV, salt, passphrase, hash, signature and MAC settings, input and output. Each
 * is reported by its name through config (bytes in base64, flags as true or false); an unknown
 * name is reported to the listener and refused.
 */
class CipherSettings
{
	/** Set while the owner assigns the default values */
	public boolean initializing = false;

	private final ErrorListener events;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public CipherSettings(ErrorListener events, Object owner)
	{
		this.events = events;
	}

	private void set(String name, String value)
	{
		values.put(name.toLowerCase(), value == null ? "" : value);
	}

	/** The value of a setting by its name (case does not matter). */
	public String config(String name)
	{
		String value = values.get(name == null ? "" : name.trim().toLowerCase());
		if (value == null)
		{
			String message = "Unknown setting: " + name + ".";
			if (events != null)
				events.onError(204, message);
			throw new DriverException(204, message);
		}
		return value;
	}

	public void setActive(boolean value)
	{
		set("Active", String.valueOf(value));
	}

	public void setCertStore(String value)
	{
		set("CertStore", value);
	}

	public void setUseHex(boolean value)
	{
		set("UseHex", String.valueOf(value));
	}

	public void setCertStorePassword(String value)
	{
		set("CertStorePassword", value);
	}

	public void setCertStoreType(String value)
	{
		set("CertStoreType", value);
	}

	public void setCertSubject(String value)
	{
		set("CertSubject", value);
	}

	public void setInputData(String value)
	{
		set("InputData", value);
	}

	public void setAlgorithm(String value)
	{
		set("Algorithm", value);
	}

	public void setOutputFile(String value)
	{
		set("OutputFile", value);
	}

	public void setInputFile(String value)
	{
		set("InputFile", value);
	}

	public void setKeySize(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for KeySize: " + value + ".");
		set("KeySize", String.valueOf(value));
	}

	public void setKey(String value)
	{
		set("Key", value);
	}

	public void setIV(String value)
	{
		set("IV", value);
	}

	public void setSalt(String value)
	{
		set("Salt", value);
	}

	public void setPassphrase(String value)
	{
		set("Passphrase", value);
	}

	public void setSignerCertStore(String value)
	{
		set("SignerCertStore", value);
	}

	public void setSignerCertStorePassword(String value)
	{
		set("SignerCertStorePassword", value);
	}

	public void setRecipientCertStore(String value)
	{
		set("RecipientCertStore", value);
	}

	public void setRecipientCertStorePassword(String value)
	{
		set("RecipientCertStorePassword", value);
	}

	public void setRecipientCertStoreType(String value)
	{
		set("RecipientCertStoreType", value);
	}

	public void setRecipientCertSubject(String value)
	{
		set("RecipientCertSubject", value);
	}

	public void setSignerCertStoreType(String value)
	{
		set("SignerCertStoreType", value);
	}

	public void setOverwrite(boolean value)
	{
		set("Overwrite", String.valueOf(value));
	}

	public void setSignerCertSubject(String value)
	{
		set("SignerCertSubject", value);
	}

	public void setHashAlgorithm(String value)
	{
		set("HashAlgorithm", value);
	}

	public void setSignatureAlgorithm(String value)
	{
		set("SignatureAlgorithm", value);
	}

	public void setOutputData(String value)
	{
		set("OutputData", value);
	}

	public void setSignature(String value)
	{
		set("Signature", value);
	}

	public void setHashValue(String value)
	{
		set("HashValue", value);
	}

	public void setEncoding(String value)
	{
		set("Encoding", value);
	}

	public void setDetached(boolean value)
	{
		set("Detached", String.valueOf(value));
	}

	public void setInputBytes(byte[] value)
	{
		set("InputBytes", ArrayUtils.toBase64(value == null ? SystemConstants.EMPTY_BYTES : value));
	}

	public void setKeyPassword(String value)
	{
		set("KeyPassword", value);
	}

	public void setCompress(boolean value)
	{
		set("Compress", String.valueOf(value));
	}

	public void setCompressionAlgorithm(String value)
	{
		set("CompressionAlgorithm", value);
	}

	public void setKeyFile(String value)
	{
		set("KeyFile", value);
	}

	public void setKeyFormat(String value)
	{
		set("KeyFormat", value);
	}

	public void setIncludeCertificates(boolean value)
	{
		set("IncludeCertificates", String.valueOf(value));
	}

	public void setMacAlgorithm(String value)
	{
		set("MacAlgorithm", value);
	}

	public void setMacKey(String value)
	{
		set("MacKey", value);
	}

	public void setPublicKey(String value)
	{
		set("PublicKey", value);
	}

	public void setPrivateKey(String value)
	{
		set("PrivateKey", value);
	}

	public void setKeyId(String value)
	{
		set("KeyId", value);
	}
}
