package ZenteVan;

/** Receives the records a JsonResponseReader reads from a JSON answer, each in the context's stored value. */
interface JsonResponseHandler {
	void parseResponse(ExecutionContext4 ctx) throws SqlException;
}
