package ZenteVan;

/**
 * The AMQP 1.0 error of a close or detach performative (descriptor 0x1d: condition symbol,
 * description string, info map).
 */
class JobId extends BaseFormat
{
	public JobId()
	{
		setDescriptor(ulongValue(0x1dL));
		setFlags(0xC0);
	}

	/** The error a field holds, or null when the field is not set. */
	public static JobId from(BaseFormat field)
	{
		if (field == null || field.getKind() == 0x40)
			return null;
		JobId error = new JobId();
		error.copyFrom(field);
		return error;
	}
}
