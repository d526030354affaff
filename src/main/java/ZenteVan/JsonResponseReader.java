package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The handler of a request whose JSON answer is read as records (DropboxFolderLister): keeps the
 * body as it arrives and, once the request is done (HttpCall), hands each item at each record path ("/json/" the document,
 * "/json/entries/" each entry) to the JsonResponseHandler, in the stored value of the context: the
 * plain values of the document first (cursor, has_more), then the item's, nested names joined with ".".
 */
class JsonResponseReader extends ResponseBuffer {
	private final ExecutionContext4 context;
	private JsonResponseHandler handler;
	private List<String> recordPaths = Collections.singletonList("/json/");

	JsonResponseReader(ExecutionContext4 context) {
		this.context = context;
	}

	public void setHandler(JsonResponseHandler handler) {
		this.handler = handler;
	}

	public void setRecordPaths(List<String> paths) {
		this.recordPaths = new ArrayList<String>(paths);
	}

	@Override
	public void onStartTransfer(int direction) {
		if (direction == 1) {
			clear();
		}
	}

	/** Hands the records of the answer kept to the handler (HttpCall, once the request is done). */
	void read() throws SqlException {
		read(getContent());
	}

	private void read(String body) throws SqlException {
		if (body.trim().length() == 0 || handler == null) {
			return;
		}
		Object document = JsonValueReader.parse(body);
		for (String path : recordPaths) {
			String relative = ResponseMapper.relative(path);
			while (relative.endsWith("/")) {
				relative = relative.substring(0, relative.length() - 1);
			}
			Object node = relative.length() == 0 ? document : JsonValueReader.select(document, relative);
			List<?> items = node instanceof List ? (List<?>) node : node == null ? Collections.emptyList() : Collections.singletonList(node);
			for (Object item : items) {
				InsertedRow stored = context.getStoredValue();
				stored.remove("*");
				if (relative.length() > 0 && document instanceof Map) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>) document).entrySet()) {
						if (!(e.getValue() instanceof Map) && !(e.getValue() instanceof List) && e.getValue() != null) {
							stored.setValue(String.valueOf(e.getKey()), text(e.getValue()));
						}
					}
				}
				flatten(item, "", stored);
				handler.parseResponse(context);
			}
		}
	}

	private static void flatten(Object node, String prefix, InsertedRow row) throws SqlException {
		if (node instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
				flatten(e.getValue(), prefix.length() == 0 ? String.valueOf(e.getKey()) : prefix + "." + e.getKey(), row);
			}
		} else if (node != null) {
			row.setValue(prefix.length() == 0 ? "value" : prefix, text(node));
		}
	}

	/** A plain value as its text; an object or array as JSON text. */
	private static String text(Object value) {
		return value instanceof java.util.Map || value instanceof List ? ResponseMapper.toJson(value) : String.valueOf(value);
	}
}
