package ZenteVan;

/**
 * Events of a DohConfig (DNS over HTTPS): the response code of an answer, its records, and
 * failures.
 */
public interface DohEvents
{
	/** The response code of an answer (0 NOERROR, 3 NXDOMAIN, ...) and its name. */
	void notifyStatus(int code, String message);

	/** Details of an answer: its type (wire 0 or JSON 1), the DNS header flags and the question. */
	void notifyDetail(int type, String version, String sqlstate);

	/** The count of records in a section of the answer. */
	void notifyEvent(int type, String tag, int code, String row, boolean many);

	/** One record of the answer: server, type, rdata, owner name, type name, text form. */
	void notifyRecord(String tag, int type, byte[] data, String name, String algo, String add, boolean[] mask);

	/** An answer could not be read. */
	void notifyMessage(String owner, int code, String message);
}
