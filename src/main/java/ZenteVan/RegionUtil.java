package ZenteVan;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * AWS regions: a region given by its code (us-east-1) or by the name the connection properties
 * use (NORTHERNVIRGINIA) as its code, and the domain of the region's endpoints.
 */
public class RegionUtil
{
	/** The region used when none is given. */
	public static final String DEFAULT_REGION = "us-east-1";

	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static
	{
		String[] pairs = {
			"OHIO", "us-east-2", "NORTHERNVIRGINIA", "us-east-1", "NORTHERNCALIFORNIA", "us-west-1",
			"OREGON", "us-west-2", "CAPETOWN", "af-south-1", "HONGKONG", "ap-east-1", "HYDERABAD", "ap-south-2",
			"JAKARTA", "ap-southeast-3", "MELBOURNE", "ap-southeast-4", "MUMBAI", "ap-south-1",
			"OSAKA", "ap-northeast-3", "SEOUL", "ap-northeast-2", "SINGAPORE", "ap-southeast-1",
			"SYDNEY", "ap-southeast-2", "TOKYO", "ap-northeast-1", "CENTRAL", "ca-central-1",
			"BEIJING", "cn-north-1", "NINGXIA", "cn-northwest-1", "FRANKFURT", "eu-central-1",
			"IRELAND", "eu-west-1", "LONDON", "eu-west-2", "MILAN", "eu-south-1", "PARIS", "eu-west-3",
			"SPAIN", "eu-south-2", "STOCKHOLM", "eu-north-1", "ZURICH", "eu-central-2",
			"BAHRAIN", "me-south-1", "UAE", "me-central-1", "TELAVIV", "il-central-1",
			"SAOPAULO", "sa-east-1", "GOVCLOUDEAST", "us-gov-east-1", "GOVCLOUDWEST", "us-gov-west-1" };
		for (int i = 0; i < pairs.length; i += 2)
		{
			NAMES.put(pairs[i], pairs[i + 1]);
		}
	}

	/**
	 * The region code of a region given by code or by name (spaces, '-' and '_' in a name do
	 * not matter); us-east-1 when none is given.
	 */
	public static String normalizeRegion(String region)
	{
		if (StringUtil.isNullOrEmpty(region) || region.trim().length() == 0)
		{
			return DEFAULT_REGION;
		}
		String name = region.trim().toUpperCase(Locale.ROOT).replace(" ", "").replace("_", "").replace("-", "");
		String code = NAMES.get(name);
		return code != null ? code : region.trim().toLowerCase(Locale.ROOT).replace('_', '-');
	}

	/** The domain of the region's endpoints: us-east-1.amazonaws.com, cn-north-1.amazonaws.com.cn. */
	public static String getRegionDomain(String region)
	{
		String code = normalizeRegion(region);
		return code + (code.startsWith("cn-") ? ".amazonaws.com.cn" : ".amazonaws.com");
	}
}
