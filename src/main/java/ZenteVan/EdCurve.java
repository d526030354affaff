package ZenteVan;

/** An Edwards curve of EdDSA, by name: Ed25519 or Ed448. */
class EdCurve
{
	private final String name;

	public EdCurve(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
