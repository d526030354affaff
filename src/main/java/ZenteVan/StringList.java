package ZenteVan;

/**
 * The delivery state of an AMQP 1.0 disposition (a described list such as accepted 0x24 or
 * rejected 0x25), read from the field that holds it.
 */
class StringList extends BaseFormat
{
	/** Takes the state a field holds; a field not set leaves the null value. */
	public void load(BaseFormat field)
	{
		if (field != null)
			copyFrom(field);
	}
}
