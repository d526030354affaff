package ZenteVan;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads one page of a JSON list answer (SharepointConnector, Microsoft Graph): hands each item at
 * the items path ("/json/value"; "/json/" the document itself) to the visitor, and gives back the
 * link to the next page found at the next-link path ("/json/[@odata.nextLink]": a name in brackets is
 * read as is), or "" when there is none. Paginated, a page without items ends the list.
 */
class NextLinkReader {
	private final ExecutionContext4 context;
	private String nextLinkPath = "";
	private String itemsPath = "/json/";
	private boolean paginated;
	private EntryVisitor visitor;
	private String body;

	NextLinkReader(ExecutionContext4 context) {
		this.context = context;
	}

	public void setNextLinkPath(String path) {
		this.nextLinkPath = path == null ? "" : path;
	}

	public void setPaginated(boolean paginated) {
		this.paginated = paginated;
	}

	public void setItemsPath(String path) {
		this.itemsPath = path == null ? "/json/" : path;
	}

	public void setVisitor(EntryVisitor visitor) {
		this.visitor = visitor;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** Visits the items of the page; @return the link to the next page, or "" */
	public String read() throws SqlException {
		if (body == null || body.trim().length() == 0) {
			return "";
		}
		Object document = JsonValueReader.parse(body);
		String items = ResponseMapper.relative(itemsPath);
		Object node = items.length() == 0 ? document : select(document, items);
		List<?> list = node instanceof List ? (List<?>) node : node == null ? Collections.emptyList() : Collections.singletonList(node);
		for (Object item : list) {
			InsertedRow stored = context.getStoredValue();
			stored.remove("*");
			flatten(item, "", stored);
			if (visitor != null) {
				visitor.visit(context);
			}
		}
		if (paginated && list.isEmpty()) {
			return "";
		}
		String path = ResponseMapper.relative(nextLinkPath);
		Object next = path.length() == 0 ? null : select(document, path);
		return next instanceof String ? (String) next : "";
	}

	/** The value at a path whose steps are names, "name[n]" or "[name]" (a name holding '.' or '@'). */
	private static Object select(Object document, String path) {
		Object node = document;
		for (String step : path.split("/")) {
			if (step.length() == 0) {
				continue;
			}
			if (step.startsWith("[") && step.endsWith("]")) {
				node = node instanceof Map ? ((Map<?, ?>) node).get(step.substring(1, step.length() - 1)) : null;
			} else {
				node = JsonValueReader.select(node, step);
			}
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	/** The values of an item by name, nested names joined with "." and other values as JSON text. */
	private static void flatten(Object node, String prefix, InsertedRow row) throws SqlException {
		if (node instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
				flatten(e.getValue(), prefix.length() == 0 ? String.valueOf(e.getKey()) : prefix + "." + e.getKey(), row);
			}
		} else if (node != null) {
			row.setValue(prefix.length() == 0 ? "value" : prefix, node instanceof List ? ResponseMapper.toJson(node) : String.valueOf(node));
		}
	}
}
