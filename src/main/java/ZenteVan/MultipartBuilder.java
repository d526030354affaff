/*
 * Assembles a multipart MIME body from parts, where each part is a list of header lines plus a
 * content stream. writeTo sets the content type, with a quoted boundary parameter, on the upload
 * request and passes it the body from getContent. getContent interleaves each part's
 * delimiter-and-headers bytes with that part's own stream and appends a closing delimiter, joining
 * them into one concatenated stream. Each result reuses the parts' stream objects, so the body
 * should be read only once.
 */
package ZenteVan;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class MultipartBuilder {

    private String contentType = "multipart/form-data";
    private String boundary = "####CData.IHttpService.Boundary.CData.IHttpService####";
    private ArrayList<Part> parts = new ArrayList<>();

    public void setBoundary(String value) {
        boundary = value;
    }

    public void setContentType(String value) {
        contentType = value;
    }

    public Part addPart(InputStream content) {
        Part part = new Part(content);
        parts.add(part);
        return part;
    }

    public Part addTextPart(String text) {
        byte[] bytes;
        try {
            // The text is encoded with the StringUtil charset and wrapped as an in-memory stream.
            bytes = StringUtil.encode(text, StringUtil.CHARSET);
        } catch (Exception e) {
            bytes = null;
        }

        return addPart(new ByteArrayInputStream(bytes));
    }

    public String writeTo(UploadRequest writer) throws SqlException {
        InputStream input = null;

        writer.setContentType(contentType + "; boundary=" + quoteBoundary(boundary));
        input = getContent();
        writer.setBody(input);

        // Always returns null, and its effect lies in the two calls on writer.
        return null;
    }

    public InputStream getContent() throws SqlException {
        if (parts.size() == 0) {
            // An empty part list raises an HTTP-category error instead of producing a body with no
            // parts.
            throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.HTTP, "MultiPartMimeRequest must have at least one part, empty messages not allowed"));
        } else {
            // Two slots are needed per part plus one for the closing delimiter, so 3 parts need 7.
            InputStream[] streams = new InputStream[parts.size() * 2 + 1];
            // With boundary b, the delimiters are "--b\r\n" first, "\r\n--b\r\n" between parts and
            // "\r\n--b--" at the end. The leading CRLF ends the previous part's content.
            String firstDelimiter = "--" + boundary + "\r\n";
            String lastDelimiter = "\r\n--" + boundary + "\r\n";
            String closeDelimiter = "\r\n--" + boundary + "--";
            int i = 0;

            String delimiter;
            for (Part part : parts) {
                if (i == 0) {
                    delimiter = firstDelimiter;
                } else {
                    delimiter = lastDelimiter;
                }

                streams[i++] = new ByteArrayInputStream(part.toBytes(delimiter));
                streams[i++] = part.getStream();
            }

            streams[i] = new ByteArrayInputStream(StringUtil.encode(closeDelimiter, StringUtil.CHARSET));

            return new ConcatenatedInputStream(streams);
        }

    }

    public static String quoteBoundary(String boundary) {
        int i;

        // This scan stops at the first backslash or double quote, and reaching the end means no
        // escaping is needed.
        for (i = 0; i < boundary.length() && boundary.charAt(i) != '\\' && boundary.charAt(i) != '"'; ++i)
            ;

        if (i == boundary.length()) {
            // For example, abc becomes "abc" with quotes added.
            return "\"" + boundary + "\"";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('"');

        // Each backslash or quote is escaped in place, so a"b becomes "a\"b" inside the outer
        // quotes.
        for (i = 0; i < boundary.length(); ++i) {
            char ch = boundary.charAt(i);

            //if the char is a " or \, put a \ in front:
            if (ch == '\\' || ch == '"')
                sb.append('\\');

            sb.append(ch);
        }

        sb.append('"');
        return sb.toString();
    }


    public static class Part {
        private InputStream stream;
        private ArrayList<String> headers = new ArrayList<>();

        public Part(InputStream s) {
            stream = s;
        }

        public Part addHeader(String header) {
            headers.add(header);
            return this;
        }

        public InputStream getStream() {
            return stream;
        }

        public byte[] toBytes(String delimiter) {
            // Estimates about 64 chars per header plus the closing CRLF, and the StringBuilder
            // grows if headers are longer.
            int bufferSize = delimiter.length() + headers.size() * 64 + 2;
            StringBuilder sb = new StringBuilder(bufferSize);
            sb.append(delimiter);

            for (Iterator it = headers.iterator(); it.hasNext(); ) {
                String header = (String) it.next();
                sb.append(header).append("\r\n");
            }

            // The blank line separates the headers from the content stream that follows in the
            // concatenation.
            sb.append("\r\n");

            byte[] result;
            try {
                result = StringUtil.encode(sb.toString(), StringUtil.CHARSET);
            }
            catch (Exception e) {
                result = null;
            }

            return result;
        }
    }

}
