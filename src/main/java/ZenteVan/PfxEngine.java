package ZenteVan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Engine of PfxStore: a certificate store held in content, in a format: PFX (PKCS#12), JKS, PEM
 * (certificates and a private key) or BCFKS, opened with the password. Its entries are listed
 * to the events when it is loaded; getCertificate gives the one named by name (an alias,
 * friendly name or subject part), or else the first holding a private key. addEntry imports a
 * certificate or store; commit writes the entries back into content (PFX, JKS or PEM), as
 * autoSave does after each import. Strict makes load errors throw; otherwise getLastError has them.
 */
class PfxEngine
{
	/** Set while the owner assigns the default values */
	public boolean dirty = false;

	private final StoreEventSink events;
	private boolean strict = false;
	private byte[] content = SystemConstants.EMPTY_BYTES;
	private String name = "";
	private int flags = 0;
	private String format = "PFX";
	private boolean autoSave = false;
	private String password = "";
	private Vector<CertificateEntry> entries = null;
	private String lastError = "";

	/** The owner is the object the component reports as the events' source. */
	public PfxEngine(StoreEventSink events, Object owner)
	{
		this.events = events;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/** The store itself: its bytes (or PEM text). */
	public void setContent(byte[] content)
	{
		this.content = (content == null) ? SystemConstants.EMPTY_BYTES : content;
		entries = null;
	}

	public void setName(String name)
	{
		this.name = (name == null) ? "" : name;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public void setFormat(String format)
	{
		this.format = (format == null || format.length() == 0) ? "PFX" : format.toUpperCase();
		entries = null;
	}

	public void setAutoSave(boolean autoSave)
	{
		this.autoSave = autoSave;
	}

	public void setPassword(String password)
	{
		this.password = (password == null) ? "" : password;
		entries = null;
	}

	public String getLastError()
	{
		return lastError;
	}

	// ------------------------------------------------------------ loading

	private String keyStoreType()
	{
		if (format.equals("JKS"))
			return "JKS";
		return "PKCS12";
	}

	/** The entries, read from content once it reads; a failed read is tried again next time. */
	private Vector<CertificateEntry> load()
	{
		if (entries != null)
			return entries;
		lastError = "";
		try
		{
			entries = read(content, format, password);
		}
		catch (Exception e)
		{
			lastError = DriverException.messageOf(e);
			if (events != null)
				events.onCode(DriverException.codeFrom(e), format, lastError);
			if (strict)
				throw (e instanceof DriverException) ? (DriverException) e : new DriverException(e, 270, lastError);
			return new Vector<CertificateEntry>();
		}
		for (int i = 0; i < entries.size(); i++)
			list(entries.get(i), i);
		return entries;
	}

	private void list(CertificateEntry entry, int number)
	{
		if (events != null)
			events.onEntry(entry.getEncodedBytes(), entry.getSubjectDn(), entry.getFriendlyName(), entry.getIssuerDn(),
				number, entry.getPrivateKey() != null ? 1 : 0);
	}

	/** The entries of a store in the given format. */
	private static Vector<CertificateEntry> read(byte[] data, String format, String password) throws Exception
	{
		Vector<CertificateEntry> found = new Vector<CertificateEntry>();
		if (format.equals("PEM"))
		{
			String text = new String(data, StandardCharsets.ISO_8859_1);
			PrivateKey key = null;
			if (text.contains("PRIVATE KEY-----"))
			{
				PrivateKeyData keyData = new PrivateKeyData();
				keyData.password = password;
				PemKeyReader.readInto(keyData, text);
				key = keyData.privateKey;
			}
			Collection<? extends Certificate> certs = text.contains("-----BEGIN CERTIFICATE-----")
				? CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data)) : new Vector<Certificate>();
			for (Certificate cert : certs)
			{
				found.add(new CertificateEntry((X509Certificate) cert, "", key));
				key = null;
			}
			if (key != null)
				found.add(new CertificateEntry(null, "", key));
			return found;
		}
		if (format.equals("BCFKS"))
		{
			BcfksKeyStore store = new BcfksKeyStore();
			store.load(data, password);
			for (int i = 0; i < store.certificates.size(); i++)
				found.add(new CertificateEntry(CertificateEntry.parse(((ExtendedCertificateChoice) store.certificates.get(i)).getEncoded()),
					"", i == 0 && store.store != null ? store.store.privateKey : null));
			return found;
		}
		KeyStore ks = KeyStore.getInstance(format.equals("JKS") ? "JKS" : "PKCS12");
		char[] pw = password.toCharArray();
		ks.load(new ByteArrayInputStream(data), pw);
		for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();)
		{
			String alias = aliases.nextElement();
			Certificate cert = ks.getCertificate(alias);
			Key key = ks.isKeyEntry(alias) ? ks.getKey(alias, pw) : null;
			found.add(new CertificateEntry((X509Certificate) cert, alias, key instanceof PrivateKey ? (PrivateKey) key : null));
		}
		return found;
	}

	/** The selected entry: the one named by name, else the first with a private key, else the first. */
	public CertificateEntry getCertificate()
	{
		Vector<CertificateEntry> all = load();
		for (int i = 0; i < all.size(); i++)
		{
			CertificateEntry entry = all.get(i);
			if (name.length() > 0 && (name.equals(entry.getFriendlyName()) || (entry.getX509() != null && entry.getSubjectDn().contains(name))))
				return entry;
		}
		if (name.length() == 0)
		{
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).getPrivateKey() != null)
					return all.get(i);
			if (all.size() > 0)
				return all.get(0);
		}
		return new CertificateEntry(null, name, null);
	}

	// ------------------------------------------------------------ changes

	/**
	 * Imports a field: its data (a certificate, DER or PEM, or a store of this format), or a
	 * record whose last value is a certificate in PEM or base64 and the value before it its name.
	 */
	public void addEntry(HeaderField field)
	{
		Vector<CertificateEntry> all = load();
		// content that does not read starts a new store
		entries = all;
		int before = all.size();
		try
		{
			if (field.data != null)
			{
				byte[] data = field.data;
				String text = new String(data, StandardCharsets.ISO_8859_1);
				if (text.contains("-----BEGIN"))
					all.addAll(read(data, "PEM", password));
				else if (isCertificate(data))
					all.add(new CertificateEntry(CertificateEntry.parse(data), "", null));
				else
					all.addAll(read(data, format, password));
			}
			else
			{
				int n = field.values.length;
				String encoded = field.values[n - 1];
				String alias = n > 1 ? field.values[n - 2] : "";
				byte[] der = encoded.contains("-----BEGIN") ? encoded.getBytes(StandardCharsets.ISO_8859_1)
					: java.util.Base64.getMimeDecoder().decode(encoded);
				X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
				all.add(new CertificateEntry(cert, alias, null));
			}
		}
		catch (DriverException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DriverException(e, 270, "Could not import the entry: " + e.getMessage());
		}
		for (int i = before; i < all.size(); i++)
			list(all.get(i), i);
		if (autoSave && !dirty)
			commit();
	}

	private static boolean isCertificate(byte[] data)
	{
		try
		{
			CertificateEntry.parse(data);
			return true;
		}
		catch (DriverException e)
		{
			return false;
		}
	}

	/** Writes the entries back into content. */
	public void commit()
	{
		Vector<CertificateEntry> all = load();
		try
		{
			if (format.equals("PEM"))
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int i = 0; i < all.size(); i++)
				{
					CertificateEntry entry = all.get(i);
					if (entry.getPrivateKey() != null)
						out.write(ArrayUtils.toPem(entry.getPrivateKey().getEncoded(), "PRIVATE KEY"));
					if (entry.getX509() != null)
						out.write(ArrayUtils.toPem(entry.getEncodedBytes(), "CERTIFICATE"));
				}
				content = out.toByteArray();
				return;
			}
			if (!format.equals("PFX") && !format.equals("PKCS12") && !format.equals("JKS"))
				throw new DriverException(270, "Saving a " + format + " store is not supported.");
			KeyStore ks = KeyStore.getInstance(keyStoreType());
			char[] pw = password.toCharArray();
			ks.load(null, pw);
			for (int i = 0; i < all.size(); i++)
			{
				CertificateEntry entry = all.get(i);
				String alias = entry.getFriendlyName().length() > 0 ? entry.getFriendlyName() : "entry" + i;
				if (entry.getPrivateKey() != null && entry.getX509() != null)
					ks.setKeyEntry(alias, entry.getPrivateKey(), pw, new Certificate[] { entry.getX509() });
				else if (entry.getX509() != null)
					ks.setCertificateEntry(alias, entry.getX509());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ks.store(out, pw);
			content = out.toByteArray();
		}
		catch (DriverException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new DriverException(e, 270, "Could not save the store: " + e.getMessage());
		}
	}

	/** Gets (a bare name) or sets (name=value) a setting of the store. */
	public String configure(String setting)
	{
		Attribute attribute = new Attribute(setting);
		if (attribute.nameIs("Name"))
		{
			if (attribute.isBare())
				return name;
			setName(attribute.getValue());
		}
		else if (attribute.nameIs("Format"))
		{
			if (attribute.isBare())
				return format;
			setFormat(attribute.getValue());
		}
		else if (attribute.nameIs("Flags"))
		{
			if (attribute.isBare())
				return String.valueOf(flags);
			setFlags(attribute.getInt());
		}
		else if (attribute.nameIs("Strict"))
		{
			if (attribute.isBare())
				return String.valueOf(strict);
			setStrict(attribute.getBoolean());
		}
		else if (attribute.nameIs("AutoSave"))
		{
			if (attribute.isBare())
				return String.valueOf(autoSave);
			setAutoSave(attribute.getBoolean());
		}
		else if (attribute.nameIs("EntryCount") && attribute.isBare())
		{
			return String.valueOf(load().size());
		}
		else
		{
			throw new DriverException(204, "Unknown setting: " + attribute.getName() + ".");
		}
		return "";
	}
}
