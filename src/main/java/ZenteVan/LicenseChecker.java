/*
 * Fills single-element out arrays with a license description, licensed flag, trial flag and days
 * left. Returns false when the license reader reports a nonzero key, and true otherwise.
 */
package ZenteVan;

public class LicenseChecker
{
	public static boolean checkLicense
		(
		String[] outDescription, boolean[] outLicensedDriver, boolean[] outTrial, int[] outDaysLeft
		)
		throws Exception
	{
		outDescription[0] = "";
		outDaysLeft[0] = 0;
		outLicensedDriver[0] = false;
		outTrial[0] = false;
		int[] outKey = new int[] { 0 };
		String[] licenseData = new String[] { "" };
		try
		{
			// Any exception from reading leaves the key at 0 and the data empty.
			licenseData[0] = LicenseBase.readLicense(0, null, outKey, licenseData, false, false, outDaysLeft);
		}
		catch (Exception ex)
		{
		}
		if (outKey[0] != 0)
		{
			// A key of 9 marks a trial, although the check still fails.
			outTrial[0] = (outKey[0] == 9) ? true : false;
			outDescription[0] = "NOT LICENSED";
			return false;
		}
		else
		{
			if (!StringUtil.isEmpty(licenseData[0])
				& StringUtil.toUpper(licenseData[0]).startsWith("EXPIRING TRIAL"))
				outTrial[0] = true;
			outDescription[0] = LicenseBase.describe(licenseData[0]);
			return true;
		}
	}
}
