package ZenteVan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader (RFC 8259) for REST responses: objects become LinkedHashMaps, arrays
 * ArrayLists, strings Strings, numbers and true/false their literal text, null null.
 */
public class JsonValueReader {
    private final String text;
    private int pos;

    private JsonValueReader(String text) {
        this.text = text;
    }

    /** Parses a JSON document. */
    public static Object parse(String text) throws SqlException {
        JsonValueReader reader = new JsonValueReader(text == null ? "" : text);
        reader.skipSpace();
        Object value = reader.readValue();
        reader.skipSpace();
        if (reader.pos < reader.text.length()) {
            throw reader.error("unexpected text after the document");
        }
        return value;
    }

    /**
     * The value at a path of names and array indexes below the value, e.g. "error/errors[0]/reason";
     * null when there is none.
     */
    public static Object select(Object value, String path) {
        for (String part : path.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            int bracket = part.indexOf('[');
            String name = bracket >= 0 ? part.substring(0, bracket) : part;
            if (name.length() > 0) {
                if (!(value instanceof Map)) {
                    return null;
                }
                value = ((Map<?, ?>) value).get(name);
            }
            while (bracket >= 0) {
                int close = part.indexOf(']', bracket);
                if (close < 0 || !(value instanceof List)) {
                    return null;
                }
                int index;
                try {
                    index = Integer.parseInt(part.substring(bracket + 1, close).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
                List<?> list = (List<?>) value;
                if (index < 0 || index >= list.size()) {
                    return null;
                }
                value = list.get(index);
                bracket = part.indexOf('[', close);
            }
        }
        return value;
    }

    private SqlException error(String what) {
        return new SqlException("JSON", "Invalid JSON: " + what + " at position " + pos + ".");
    }

    private void skipSpace() {
        while (pos < text.length() && " \t\r\n".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
    }

    private Object readValue() throws SqlException {
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipSpace();
                if (pos >= text.length() || text.charAt(pos) != '"') {
                    throw error("expected a member name");
                }
                String name = readString();
                skipSpace();
                expect(':');
                skipSpace();
                map.put(name, readValue());
                skipSpace();
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect('}');
                return map;
            }
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<Object>();
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                skipSpace();
                list.add(readValue());
                skipSpace();
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect(']');
                return list;
            }
        }
        if (c == '"') {
            return readString();
        }
        int start = pos;
        while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        String literal = text.substring(start, pos);
        if (literal.equals("null")) {
            return null;
        }
        if (literal.equals("true") || literal.equals("false") || literal.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][-+]?[0-9]+)?")) {
            return literal;
        }
        pos = start;
        throw error("unexpected '" + (literal.length() > 20 ? literal.substring(0, 20) : literal) + "'");
    }

    private void expect(char c) throws SqlException {
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("expected '" + c + "'");
        }
        pos++;
    }

    private String readString() throws SqlException {
        pos++; // opening quote
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) {
                break;
            }
            char e = text.charAt(pos++);
            switch (e) {
            case 'b':
                sb.append('\b');
                break;
            case 'f':
                sb.append('\f');
                break;
            case 'n':
                sb.append('\n');
                break;
            case 'r':
                sb.append('\r');
                break;
            case 't':
                sb.append('\t');
                break;
            case 'u':
                if (pos + 4 > text.length()) {
                    throw error("bad \\u escape");
                }
                try {
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                } catch (NumberFormatException ex) {
                    throw error("bad \\u escape");
                }
                pos += 4;
                break;
            default:
                sb.append(e);
                break;
            }
        }
        throw error("unterminated string");
    }
}
