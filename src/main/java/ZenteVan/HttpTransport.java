package ZenteVan;

/**
 * Sends RequestExecutions and gives back their response bodies; after a failed request the body
 * of the error response stays readable through getResponseBody() (e.g. to map a JSON error).
 */
public class HttpTransport {
    private String responseBody = "";
    private byte[] responseBytes = new byte[0];
    private int statusCode;

    /** Runs the request with the method and returns the response body as text. */
    public String send(RequestExecution execution, String method) throws SqlException {
        execution.setTransport(this);
        execution.execute(method);
        return responseBody;
    }

    /** Same as send(execution, method). */
    public String execute(RequestExecution execution, String method) throws SqlException {
        return send(execution, method);
    }

    /** Runs the request with the method and returns the response body as bytes. */
    public byte[] sendBinary(RequestExecution execution, String method) throws SqlException {
        execution.setTransport(this);
        execution.execute(method);
        return responseBytes;
    }

    /** Keeps what the last response of a request sent through the transport was. */
    void record(RequestExecution execution) {
        statusCode = execution.getStatusCode();
        responseBytes = execution.getResponseBytes();
        responseBody = execution.getResponseText();
    }

    /** @return the body of the last response, also when it was an error */
    public String getResponseBody() {
        return responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }


    /** Runs the request, by POST when it has a body or is set to (UploadRequest.setForcePost), and returns the response body. */
    public String readResponse(RequestExecution execution) throws SqlException {
        UploadRequest request = execution.getRequest();
        return send(execution, request.isForcePost() || request.hasBody() ? "POST" : "GET");
    }
}
