package ZenteVan;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;

/**
 * Looks for the driver's licence: the runtime key (RTK) and an installed licence file. No licence
 * format is known to this build, so nothing it finds is a valid licence: it reports the key that
 * makes LicenseChecker say NOT LICENSED.
 */
public class LicenseBase
{
	/** Result keys of readLicense. */
	public static final int LICENSE_VALID = 0;
	public static final int LICENSE_NOT_FOUND = 1;
	public static final int LICENSE_NOT_VALID = 2;

	/** The file name an installed licence has, beside the driver's jar or in the user's home. */
	public static final String LICENSE_FILE = "cdata.jdbc.googlebigquery.lic";

	private static volatile String runtimeKey;

	/**
	 * Sets the runtime key (RTK) that readLicense looks at when it is given none.
	 */
	public static void setRuntimeKey(String key)
	{
		runtimeKey = key;
	}

	/**
	 * Looks for a licence.
	 *
	 * @param product the product code (0: this driver)
	 * @param key the runtime key to check, or null for the one set by setRuntimeKey
	 * @param outKey [0] receives the result: LICENSE_VALID, LICENSE_NOT_FOUND or LICENSE_NOT_VALID
	 * @param outData [0] receives the data of a valid licence ("" otherwise)
	 * @param machineOnly look only for a licence installed beside the driver, not in the user's home
	 * @param fullOnly a trial licence does not count (no licence is valid here, trial or full)
	 * @param outDaysLeft [0] receives the days left of a valid licence (0 otherwise)
	 * @return the data of a valid licence ("" otherwise)
	 */
	public static String readLicense(int product, String key, int[] outKey, String[] outData,
			boolean machineOnly, boolean fullOnly, int[] outDaysLeft)
	{
		String rtk = key != null ? key : runtimeKey;
		boolean found = (rtk != null && rtk.trim().length() > 0) || findInstalled(machineOnly) != null;

		// No licence format is known here: whatever was found cannot be read as a valid licence.
		outKey[0] = found ? LICENSE_NOT_VALID : LICENSE_NOT_FOUND;
		outDaysLeft[0] = 0;
		outData[0] = "";
		return outData[0];
	}

	/**
	 * Describes a licence by its data: the first line of the data, or NOT LICENSED when there is none.
	 */
	public static String describe(String licenseData)
	{
		if (licenseData == null || licenseData.trim().length() == 0)
		{
			return "NOT LICENSED";
		}
		String text = licenseData.trim();
		int eol = text.indexOf('\n');
		return (eol < 0 ? text : text.substring(0, eol)).trim();
	}

	/** The installed licence file: beside the driver's classes or jar, then in the user's home. */
	private static File findInstalled(boolean machineOnly)
	{
		try
		{
			CodeSource source = LicenseBase.class.getProtectionDomain().getCodeSource();
			URL location = source == null ? null : source.getLocation();
			if (location != null && "file".equals(location.getProtocol()))
			{
				File f = new File(location.toURI());
				File dir = f.isDirectory() ? f : f.getParentFile();
				if (dir != null && new File(dir, LICENSE_FILE).isFile())
				{
					return new File(dir, LICENSE_FILE);
				}
			}
		}
		catch (Exception e)
		{
			// an unreadable location has no licence
		}
		if (!machineOnly)
		{
			String home = System.getProperty("user.home");
			if (home != null && new File(home, LICENSE_FILE).isFile())
			{
				return new File(home, LICENSE_FILE);
			}
		}
		return null;
	}
}
