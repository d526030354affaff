package ZenteVan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a JSON document by paths (the Dropbox API arguments): put("/json/cursor/offset", "12",
 * JsonType.NUMBER) makes the objects of the path that are not there yet and sets the value, written
 * as a string, a number or a boolean. toString() gives the document, indented when formatted.
 */
class JsonBuilder {
	private final LinkedHashMap<String, Object> root = new LinkedHashMap<String, Object>();
	private boolean formatted = true;

	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	@SuppressWarnings("unchecked")
	public void put(String path, String value, JsonType type) throws SqlException {
		ArrayList<String> names = new ArrayList<String>();
		for (String step : ResponseMapper.relative(path).split("/")) {
			if (step.length() > 0) {
				names.add(step);
			}
		}
		if (names.isEmpty()) {
			throw ExceptionBuilder.error("The JSON path {0} names no value.", path);
		}
		Map<String, Object> node = root;
		for (int i = 0; i < names.size() - 1; i++) {
			Object child = node.get(names.get(i));
			if (!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				node.put(names.get(i), child);
			}
			node = (Map<String, Object>) child;
		}
		Object typed;
		if (value == null) {
			typed = null;
		} else if (type == JsonType.NUMBER) {
			try {
				typed = new java.math.BigDecimal(value.trim());
			} catch (NumberFormatException e) {
				throw ExceptionBuilder.error("The value {0} of {1} is not a number.", value, path);
			}
		} else if (type == JsonType.BOOLEAN) {
			typed = Boolean.valueOf(StringUtil.toBoolean(value, false));
		} else {
			typed = value;
		}
		node.put(names.get(names.size() - 1), typed);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(root, sb, 0);
		return sb.toString();
	}

	private void write(Object value, StringBuilder sb, int depth) {
		if (!(value instanceof Map)) {
			sb.append(value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString()
					: value instanceof Boolean || value == null ? String.valueOf(value) : ResponseMapper.toJson(value));
			return;
		}
		sb.append('{');
		boolean first = true;
		for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
			sb.append(first ? "" : ",");
			first = false;
			if (formatted) {
				sb.append('\n');
				for (int i = 0; i <= depth; i++) {
					sb.append("  ");
				}
			}
			sb.append(ResponseMapper.toJson(String.valueOf(e.getKey()))).append(formatted ? ": " : ":");
			write(e.getValue(), sb, depth + 1);
		}
		if (formatted && !first) {
			sb.append('\n');
			for (int i = 0; i < depth; i++) {
				sb.append("  ");
			}
		}
		sb.append('}');
	}
}
