package ZenteVan;

/**
 * Base of the crypto components (JwtProcessor): keeps the owner, answers the settings common to
 * them, and reports errors to onError. It also holds the process-wide crypto switches: FIPS
 * compliant mode, and whether deprecated algorithms and short keys are allowed.
 */
public abstract class CryptoConfig implements ErrorListener
{
	/** Refuse what FIPS 140-2 does not allow (DES, 3DES for new data). */
	public static boolean useFips = false;

	/** Allow deprecated algorithms (DES). */
	public static boolean allowWeakAlgorithms = true;

	/** Allow keys shorter than the recommended length. */
	public static boolean allowWeakKeyLengths = false;

	/** Default LZMA coder properties: lc=3, lp=0, pb=2 and a 1 MiB dictionary (little-endian). */
	public static final byte[] DEFAULT_PROPERTIES = { 0x5D, 0x00, 0x00, 0x10, 0x00 };

	protected Object parent;

	protected CryptoConfig(Object parent)
	{
		this.parent = parent;
	}

	/** A worker thread running the given task (not started). */
	public static Thread newThread(Runnable task)
	{
		return new Thread(task);
	}

	/**
	 * Gets (a bare name) or sets (name=value) a setting; subclasses handle their own and pass the
	 * rest here.
	 */
	protected String configure(Attribute setting) throws As3Exception
	{
		if (setting.nameIs("UseFIPSCompliantAPI"))
		{
			if (setting.isBare())
				return String.valueOf(useFips);
			useFips = setting.getBoolean();
			return "";
		}
		if (setting.nameIs("AllowWeakAlgorithms"))
		{
			if (setting.isBare())
				return String.valueOf(allowWeakAlgorithms);
			allowWeakAlgorithms = setting.getBoolean();
			return "";
		}
		if (setting.nameIs("AllowWeakKeyLengths"))
		{
			if (setting.isBare())
				return String.valueOf(allowWeakKeyLengths);
			allowWeakKeyLengths = setting.getBoolean();
			return "";
		}
		throw new As3Exception(204, "Unknown setting: " + setting.getName() + ".");
	}

}
