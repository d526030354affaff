package ZenteVan;

import java.io.StringReader;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A client of the multipart uploads of the Cloud Storage XML API (ChunkedUploader3, PartUploadTask),
 * built on GcsUploader's requests (the token property as Bearer authorization): the object is named
 * "bucket/object" (a gs:// prefix allowed). Starts an upload (its id), uploads a part, completes
 * the upload with the parts the server lists for it, or aborts it. With failOnErrorStatus false,
 * an error answer is kept and told by the caller's reading of it instead of failing the request.
 */
class UploadClient {
	private final ConnectionSession session;
	private final boolean failOnErrorStatus;
	private RequestExecution execution;

	UploadClient(ConnectionSession session) {
		this(session, true);
	}

	UploadClient(ConnectionSession session, boolean failOnErrorStatus) {
		this.session = session;
		this.failOnErrorStatus = failOnErrorStatus;
	}

	/** The URL of the object "bucket/object" (or gs://bucket/object). */
	private static String objectPath(String name) throws SqlException {
		String path = name == null ? "" : name.trim();
		if (path.regionMatches(true, 0, "gs://", 0, 5)) {
			path = path.substring(5);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		int slash = path.indexOf('/');
		if (slash <= 0 || slash == path.length() - 1) {
			throw ExceptionBuilder.error("The object '{0}' has no bucket or no object name. The format is bucket/object.", name);
		}
		return GcsUploader.objectUrl(path.substring(0, slash), path.substring(slash + 1));
	}

	private RequestExecution send(String url, String method, byte[] body) throws SqlException {
		UploadRequest request = GcsUploader.newRequest(session);
		request.setUrl(url);
		if (body != null) {
			request.setContentType("application/octet-stream");
		}
		close();
		execution = new RequestExecution(request, failOnErrorStatus);
		if (body != null) {
			execution.setBody(body);
		}
		execution.execute(method);
		return execution;
	}

	/** Starts a multipart upload of the object; @return its upload id */
	public String startUpload(String name) throws SqlException {
		RequestExecution done = send(objectPath(name) + "?uploads", "POST", null);
		XmlPathReader xml = new XmlPathReader();
		xml.load(done.getResponseText());
		xml.select("/InitiateMultipartUploadResult/UploadId");
		return xml.getText().trim();
	}

	/** Uploads a part (numbered from 1) of the upload; @return its ETag */
	public String uploadPart(String name, String uploadId, int partNumber, byte[] data) throws SqlException {
		RequestExecution done = send(objectPath(name) + "?partNumber=" + partNumber + "&uploadId=" + StringUtil.urlEncode(uploadId), "PUT", data);
		return StringUtil.asString(done.getResponseHeaders().get("etag"));
	}

	/** Completes the upload with every part the server holds for it, in the order of their numbers. */
	public void completeUpload(String name, String uploadId) throws SqlException {
		String url = objectPath(name) + "?uploadId=" + StringUtil.urlEncode(uploadId);
		TreeMap<Integer, String> parts = new TreeMap<Integer, String>();
		String marker = "";
		boolean truncated = true;
		while (truncated) {
			Document list = parse(send(url + (marker.length() > 0 ? "&part-number-marker=" + marker : ""), "GET", null).getResponseText());
			truncated = false;
			for (Node n = list.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) {
					continue;
				}
				String tag = localName(n);
				if (tag.equals("Part")) {
					parts.put(StringUtil.toInt(child((Element) n, "PartNumber"), 0), child((Element) n, "ETag"));
				} else if (tag.equals("IsTruncated")) {
					truncated = "true".equalsIgnoreCase(n.getTextContent().trim());
				} else if (tag.equals("NextPartNumberMarker")) {
					marker = n.getTextContent().trim();
				}
			}
			truncated = truncated && marker.length() > 0;
		}
		if (parts.isEmpty()) {
			throw ExceptionBuilder.error("The upload of '{0}' has no parts to complete.", name);
		}
		XmlPathWriter xml = new XmlPathWriter();
		xml.addElement("CompleteMultipartUpload");
		int i = 0;
		for (java.util.Map.Entry<Integer, String> part : parts.entrySet()) {
			xml.addElement("CompleteMultipartUpload/Part[" + i + "]/PartNumber", String.valueOf(part.getKey()));
			xml.addElement("CompleteMultipartUpload/Part[" + i + "]/ETag", part.getValue());
			i++;
		}
		UploadRequest request = GcsUploader.newRequest(session);
		request.setUrl(url);
		request.setContentType("application/xml");
		close();
		execution = new RequestExecution(request, failOnErrorStatus);
		execution.setBody(xml.toString());
		execution.execute("POST");
	}

	/** Aborts the upload: the parts uploaded are dropped. */
	public void abortUpload(String name, String uploadId) throws SqlException {
		send(objectPath(name) + "?uploadId=" + StringUtil.urlEncode(uploadId), "DELETE", null);
	}

	public void close() {
		if (execution != null) {
			execution.close();
			execution = null;
		}
	}

	private static Document parse(String xml) throws SqlException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw ExceptionFactory.wrap(e, new ErrorInfo2(ErrorCategory.CORE, "Invalid XML: " + e.getMessage()));
		}
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
	}

	private static String child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName(n).equals(name)) {
				return n.getTextContent().trim();
			}
		}
		return "";
	}
}
