package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an XML document by element paths (GcsUploader's CompleteMultipartUpload body):
 * addElement("Root/Part[1]/PartNumber", "2") makes each step of the path that is not there yet,
 * a step "Name[i]" naming the i-th (from 0) element of that name under its parent, and sets the text.
 */
class XmlPathWriter {
    private Node root;

    public void addElement(String path) throws SqlException {
        find(path);
    }

    public void addElement(String path, String value) throws SqlException {
        find(path).text = value == null ? "" : value;
    }

    private Node find(String path) throws SqlException {
        Node parent = null;
        for (String step : path.split("/")) {
            if (step.length() == 0) {
                continue;
            }
            String name = step;
            int index = 0;
            int open = step.indexOf('[');
            if (open > 0 && step.endsWith("]")) {
                name = step.substring(0, open);
                index = StringUtil.toInt(step.substring(open + 1, step.length() - 1), 0);
            }
            if (parent == null) {
                if (root == null) {
                    root = new Node(name);
                } else if (!root.name.equals(name) || index != 0) {
                    throw ExceptionBuilder.error("The XML document has one root, {0}: {1} cannot be added.", root.name, path);
                }
                parent = root;
                continue;
            }
            Node found = null;
            int seen = 0;
            for (Node child : parent.children) {
                if (child.name.equals(name) && seen++ == index) {
                    found = child;
                    break;
                }
            }
            if (found == null) {
                if (seen != index) {
                    throw ExceptionBuilder.error("The element {0} has no {1}[{2}]: add the ones before it first.", parent.name, name, String.valueOf(index - 1));
                }
                found = new Node(name);
                parent.children.add(found);
            }
            parent = found;
        }
        if (parent == null) {
            throw ExceptionBuilder.error("The XML path is empty.");
        }
        return parent;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (root != null) {
            root.write(sb);
        }
        return sb.toString();
    }

    private static final class Node {
        final String name;
        final List<Node> children = new ArrayList<Node>();
        String text = "";

        Node(String name) {
            this.name = name;
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name).append('>');
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                sb.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : c == '"' ? "&quot;" : String.valueOf(c));
            }
            for (Node child : children) {
                child.write(sb);
            }
            sb.append("</").append(name).append('>');
        }
    }
}
