package ZenteVan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a JSON response of the REST API into rows of the command's context. Paths are written
 * "/json/a/b" ("/json" is the document, "[n]" picks an array item). Each item of a root path (an
 * array; an object counts as one item; "/" is the whole document) gives a row holding the item's
 * values flattened with "_" (jobReference_projectId) and one value per mapped path: paths below the
 * root are read in the item, other paths in the whole document. A path through an array without an
 * index, and every primitive mapping, gives the values found as the values of a multi-valued name,
 * as do arrays of plain values among the flattened values (a JSON null is left out). The rows are
 * written to the context (flushed), or handed one by one to the RowHandler when one is set, which
 * sees each in the context's stored value.
 */
public class ResponseMapper {
    private final ExecutionContext4 context;
    private RowHandler handler;
    private Map<?, ?> mappings;
    private Map<?, ?> primitiveMappings;
    private final ArrayList<InsertedRow> rows = new ArrayList<InsertedRow>();

    public ResponseMapper(ExecutionContext4 context) {
        this.context = context;
    }

    /** Hands the rows to the handler (handleRow for each, then handleRows) instead of flushing them. */
    public void setRowHandler(RowHandler handler) {
        this.handler = handler;
    }

    /** The path to column name mappings used when map is given none. */
    public void setMappings(Map<?, ?> mappings) {
        this.mappings = mappings;
    }

    /** Paths whose values are always kept as a JSON array text. */
    public void setPrimitiveMappings(Map<?, ?> primitiveMappings) {
        this.primitiveMappings = primitiveMappings;
    }

    /** @return the rows made by the last map */
    public ArrayList<InsertedRow> getRows() {
        return rows;
    }

    public void map(String json, Map<?, ?> mappings, String root, boolean writeRows) throws SqlException {
        map(json, mappings, Collections.singletonList(root), writeRows);
    }

    public void map(String json, Map<?, ?> mappings, List<String> roots, boolean writeRows) throws SqlException {
        rows.clear();
        if (json == null || json.trim().length() == 0) {
            return;
        }
        Object document = JsonValueReader.parse(json);
        Map<?, ?> scalars = mappings != null ? mappings : this.mappings;
        List<Map<String, List<String>>> values = new ArrayList<Map<String, List<String>>>();
        for (String root : roots) {
            String rootPath = relative(root);
            Object node = rootPath.length() == 0 ? document : JsonValueReader.select(document, rootPath);
            List<?> items = node instanceof List ? (List<?>) node : node == null ? Collections.emptyList() : Collections.singletonList(node);
            for (Object item : items) {
                Map<String, List<String>> row = new LinkedHashMap<String, List<String>>();
                flatten(item, "", row);
                addMapped(row, scalars, document, rootPath, item, false);
                addMapped(row, primitiveMappings, document, rootPath, item, true);
                values.add(row);
            }
        }
        for (Map<String, List<String>> row : values) {
            InsertedRow made = context.newValue();
            fill(made, row);
            rows.add(made);
            if (!writeRows && handler == null) {
                continue;
            }
            InsertedRow stored = context.getStoredValue();
            stored.remove("*");
            fill(stored, row);
            if (handler != null) {
                handler.handleRow(context);
            } else {
                context.flush();
            }
        }
        if (handler != null) {
            handler.handleRows(rows);
        }
    }

    private static void fill(InsertedRow target, Map<String, List<String>> row) throws SqlException {
        for (Map.Entry<String, List<String>> e : row.entrySet()) {
            if (e.getValue().isEmpty()) {
                target.setValue(e.getKey(), "");
            }
            for (String value : e.getValue()) {
                if (value != null) {
                    target.addValue(e.getKey(), value);
                }
            }
        }
    }

    /** "/json/a/b" as "a/b"; "/" and "/json" as "". */
    static String relative(String path) {
        String p = path == null ? "" : path.trim();
        if (p.startsWith("/json")) {
            p = p.substring(5);
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    private static void addMapped(Map<String, List<String>> row, Map<?, ?> mappings, Object document, String rootPath, Object item,
            boolean asList) {
        if (mappings == null) {
            return;
        }
        for (Map.Entry<?, ?> e : mappings.entrySet()) {
            String path = relative(String.valueOf(e.getKey()));
            List<Object> found = new ArrayList<Object>();
            if (rootPath.length() > 0 && path.startsWith(rootPath + "/")) {
                collect(item, path.substring(rootPath.length() + 1), found);
            } else {
                collect(document, path, found);
            }
            String column = String.valueOf(e.getValue());
            if (asList || !found.isEmpty()) {
                List<String> texts = new ArrayList<String>();
                for (Object value : found) {
                    texts.add(text(value));
                }
                row.put(column, texts);
            }
        }
    }

    /** The values at the path, going into every item of an array met without an index. */
    static void collect(Object node, String path, List<Object> found) {
        if (node == null) {
            return;
        }
        if (path.length() == 0) {
            if (node instanceof List) {
                found.addAll((List<?>) node);
            } else {
                found.add(node);
            }
            return;
        }
        if (node instanceof List) {
            for (Object item : (List<?>) node) {
                collect(item, path, found);
            }
            return;
        }
        int slash = path.indexOf('/');
        String part = slash < 0 ? path : path.substring(0, slash);
        String rest = slash < 0 ? "" : path.substring(slash + 1);
        collect(JsonValueReader.select(node, part), rest, found);
    }

    private static void flatten(Object node, String prefix, Map<String, List<String>> row) {
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                String name = prefix.length() == 0 ? String.valueOf(e.getKey()) : prefix + "_" + e.getKey();
                if (e.getValue() instanceof Map) {
                    flatten(e.getValue(), name, row);
                } else {
                    row.put(name, values(e.getValue()));
                }
            }
        } else if (prefix.length() > 0 || node != null) {
            row.put(prefix.length() == 0 ? "value" : prefix, values(node));
        }
    }

    /** An array of plain values gives its values; anything else one value (objects as JSON text). */
    private static List<String> values(Object value) {
        List<String> texts = new ArrayList<String>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof Map || item instanceof List) {
                    texts.clear();
                    texts.add(toJson(value));
                    return texts;
                }
                texts.add(text(item));
            }
            return texts;
        }
        texts.add(text(value));
        return texts;
    }

    private static String text(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return toJson(value);
    }

    /** The value as JSON text (numbers and true/false are kept as their text). */
    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(value, sb);
        return sb.toString();
    }

    private static void writeJson(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                quote(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                writeJson(list.get(i), sb);
            }
            sb.append(']');
        } else {
            quote(String.valueOf(value), sb);
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
