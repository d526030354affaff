package ZenteVan;

/** Codec of an X.509 DistributionPoint: SEQUENCE { distributionPoint [0], reasons [1], cRLIssuer [2], all OPTIONAL }. */
class DistributionPoint extends BlockCipher2
{
	public DistributionPoint()
	{
		tag = 0x30;
	}
}
