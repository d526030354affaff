package ZenteVan;

/**
 * The target terminus of an AMQP 1.0 attach (described list 0x29).
 */
class DataEncoding extends BaseFormat
{
	public DataEncoding()
	{
		setDescriptor(ulongValue(0x29L));
		setFlags(0xC0);
	}
}
