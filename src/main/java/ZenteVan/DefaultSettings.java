/*
 * Request settings storing a job id in field slot 0.
 */
package ZenteVan;

/**
 * 
 * Default request settings
 * 
 *
 */
class DefaultSettings extends BaseFormat {
	public void setJobId(JobId jobId) {
		setField(jobId, 0);
	}

	public JobId getJobId() {
		// Each read rebuilds a JobId from slot 0.
		return JobId.from(getField(0));
	}

	public DefaultSettings() {
		setDescriptor(ulongValue(24L));

		setFlags(192);
	}
}
