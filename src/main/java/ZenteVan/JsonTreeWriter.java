package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * The writer EdiXmlWriter writes EDI documents as JSON with: a member name (startTag), an
 * object (newLine ... endTag), an array (indent ... outdent) and name/value members
 * (writeField). Separators between members and items are put in as they are written.
 */
public class JsonTreeWriter {
    private final StringBuilder out = new StringBuilder();
    /** Per open object or array: whether it has an item yet. */
    private final List<Boolean> scopes = new ArrayList<Boolean>();
    /** Set after a member name: the next value belongs to it. */
    private boolean afterName;

    /** Starts a new document: no object or array is open. */
    public void openBlock() {
        scopes.clear();
        afterName = false;
    }

    /** Writes the name of the member whose value follows (an object, an array or a value). */
    public void startTag(String name) {
        separate();
        StringUtil.appendQuoted(name, true, out);
        out.append(':');
        afterName = true;
    }

    /** Opens an object. */
    public void newLine() {
        separate();
        out.append('{');
        scopes.add(Boolean.FALSE);
    }

    /** Closes the innermost object. */
    public void endTag() {
        close('}');
    }

    /** Opens an array. */
    public void indent() {
        separate();
        out.append('[');
        scopes.add(Boolean.FALSE);
    }

    /** Closes the innermost array. */
    public void outdent() {
        close(']');
    }

    /**
     * Writes a name/value member; type 2 writes the value as a string, 5 as null, other types
     * as it is (a number or boolean).
     */
    public void writeField(String name, String value, int type) {
        startTag(name);
        afterName = false;
        if (type == 5 || value == null) {
            out.append("null");
        } else if (type == 2) {
            StringUtil.appendQuoted(value, true, out);
        } else {
            out.append(value);
        }
    }

    /** The text written so far; cleared when clear is set. */
    public String getOutput(boolean clear) {
        String text = out.toString();
        if (clear) {
            out.setLength(0);
        }
        return text;
    }

    private void separate() {
        if (afterName) {
            afterName = false;
            return;
        }
        int last = scopes.size() - 1;
        if (last >= 0) {
            if (scopes.get(last).booleanValue()) {
                out.append(',');
            }
            scopes.set(last, Boolean.TRUE);
        }
    }

    private void close(char c) {
        if (!scopes.isEmpty()) {
            scopes.remove(scopes.size() - 1);
        }
        afterName = false;
        out.append(c);
    }
}
