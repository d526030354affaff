package ZenteVan;

/**
 * 
 * Default request settings
 * 
 *
 */
class DefaultSettings extends OptionSet {
	public void setJobId(JobId jobId) {
		setField(jobId, 0);
	}

	public JobId getJobId() {
		return JobId.from(getField(0));
	}

	public DefaultSettings() {
		setValue(toValue(24L));

		setFlags(192);
	}
}
