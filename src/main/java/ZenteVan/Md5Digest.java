package ZenteVan;

/** The MD5 hash. */
public class Md5Digest extends DigestBase
{
	public Md5Digest()
	{
		super("MD5", null);
	}
}
