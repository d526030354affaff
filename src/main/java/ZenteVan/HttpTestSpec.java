/*
 * Builds the option set for an HTTP test case from a comma-separated option string and the test
 * file it names, and writes the options back out as a comma-separated string. If the file exists,
 * parse reads it to choose the line separator. parse then turns each recognised token into a flag,
 * or a Name=value token into a string field, and drops tokens it does not recognise. toString
 * writes the set flags and the non-empty strings in a fixed order, joined by commas.
 */
package ZenteVan;

import java.io.File;

public class HttpTestSpec {
    /**
     * Boxed so that they can be null; the constructor sets both to null.
     */
    public Boolean pendingFlag;
    public Boolean includeAlt;
    public boolean caseInsensitive;
    public boolean encodeRequest;
    public boolean encodeResponse;
    public boolean validateUrl;
    public boolean validateHttpMethod;
    public boolean validateRequestHeaders;
    public boolean includeRequestHeaders;
    public boolean ignoreOrder;
    public boolean includeRequestLines;
    public boolean includeResponseHeaders;
    public boolean includeResponseLines;
    public boolean includeStatusCode;
    public boolean includeStatusMessage;
    public boolean resetConnection;
    public boolean interrupted;
    public String sourceName;
    /**
     * Created empty by the constructor, so it is not null right after construction.
     */
    public ByteStringBuilder headerMap;
    public String httpTestFile;
    /**
     * Starts as an empty string, so toString leaves it out until parse stores a TokenMask= value.
     */
    public String tokenMask;
    /**
     * Either "\r\n" or "\n", chosen by parse from the test file's content.
     */
    public String lineSeparator;
    public String skipUrlParameters;
    public String skipHeaders;
    public String auxText1;
    public String auxText2;
    public String skipRequestElements;
    public String auxText3;

    /**
     * The other boolean flags start false and the other strings start null, as Java defaults.
     */
    public HttpTestSpec() {
        this.pendingFlag = null;
        this.includeAlt = null;
        this.headerMap = new ByteStringBuilder();
        this.tokenMask = "";
    }

    /**
     * Parse the given comma-separated option string into a spec
     *
     * @param httpTestFile
     *            path of the HTTP test file
     * @param option
     *            string to be parsed
     */
    public static HttpTestSpec parse(final String httpTestFile, final String sourceName, final String option)
            throws SqlException {
        final HttpTestSpec spec = new HttpTestSpec();
        String fileText = null;
        // A missing file is not an error: fileText stays null and the separator stays CRLF.
        final boolean fileExists = StringUtil.exists(new File(httpTestFile));
        if (fileExists) {
            fileText = StringUtil.readText(httpTestFile, "utf-8");
        }
        spec.lineSeparator = "\r\n";
        // LF is chosen only when the file has at least one LF and no CRLF; a file with neither
        // keeps CRLF. Testing fileExists first keeps fileText from being read while it is null.
        if (fileExists && !fileText.contains("\r\n") && fileText.contains("\n")) {
            spec.lineSeparator = "\n";
        }
        spec.httpTestFile = httpTestFile;
        spec.sourceName = sourceName;
        // With no options, only request and response lines are compared, and every other flag
        // stays false.
        if (StringUtil.isNullOrEmpty(option)) {
            spec.includeRequestLines = true;
            spec.includeResponseLines = true;
            return spec;
        }
        final String[] list = StringUtil.split(option, ",");
        for (final String s : list) {
            // This test is separate from the else-if chain below, so a StatusCode token also runs
            // through that chain, where it matches nothing.
            if (StringUtil.equalsIgnoreCase(s, "StatusCode")) {
                spec.includeStatusCode = true;
            }
            if (StringUtil.equalsIgnoreCase(s, "StatusMessage")) {
                spec.includeStatusMessage = true;
            } else if (StringUtil.equalsIgnoreCase(s, "RequestHeaders")) {
                spec.includeRequestHeaders = true;
            } else if (StringUtil.equalsIgnoreCase(s, "ResponseHeaders")) {
                spec.includeResponseHeaders = true;
            } else if (StringUtil.equalsIgnoreCase(s, "RequestLines")) {
                spec.includeRequestLines = true;
            } else if (StringUtil.equalsIgnoreCase(s, "ResponseLines")) {
                spec.includeResponseLines = true;
            } else if (StringUtil.equalsIgnoreCase(s, "ValidateUrl")) {
                spec.validateUrl = true;
            } else if (StringUtil.equalsIgnoreCase(s, "ValidateHttpMethod")) {
                spec.validateHttpMethod = true;
            } else if (StringUtil.equalsIgnoreCase(s, "ValidateRequestHeaders")) {
                spec.validateRequestHeaders = true;
            } else if (StringUtil.equalsIgnoreCase(s, "IgnoreOrder")) {
                spec.ignoreOrder = true;
            } else if (StringUtil.equalsIgnoreCase(s, "CaseInsensitive")) {
                spec.caseInsensitive = true;
            } else if (StringUtil.equalsIgnoreCase(s, "EncodeRequest")) {
                spec.encodeRequest = true;
            } else if (StringUtil.equalsIgnoreCase(s, "EncodeResponse")) {
                spec.encodeResponse = true;
            } else if (StringUtil.equalsIgnoreCase(s, "ResetConnection")) {
                spec.resetConnection = true;
            } else if (StringUtil.equalsIgnoreCase(s, "Interrupted")) {
                spec.interrupted = true;
            } else if (StringUtil.startsWith(s, "TokenMask=", true)) {
                // Keeps everything after the prefix as written, so "TokenMask=abc" stores "abc"; a
                // later token with the same prefix overwrites the earlier value.
                spec.tokenMask = s.substring("TokenMask=".length());
            } else if (StringUtil.startsWith(s, "SkipURLParameters=", true)) {
                spec.skipUrlParameters = s.substring("SkipURLParameters=".length());
            } else if (StringUtil.startsWith(s, "SkipRequestElements=", true)) {
                spec.skipRequestElements = s.substring("SkipRequestElements=".length());
            } else if (StringUtil.startsWith(s, "SkipHeaders=", true)) {
                spec.skipHeaders = s.substring("SkipHeaders=".length());
            }
        }
        return spec;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Entries are written in this fixed order, not in the order they appeared in the parsed
        // string.
        if (this.includeStatusCode) {
            sb.append("StatusCode");
        }
        if (this.includeStatusMessage) {
            this.appendSeparator(sb);
            sb.append("StatusMessage");
        }
        if (this.includeRequestHeaders) {
            this.appendSeparator(sb);
            sb.append("RequestHeaders");
        }
        if (this.includeResponseHeaders) {
            this.appendSeparator(sb);
            sb.append("ResponseHeaders");
        }
        if (this.includeRequestLines) {
            this.appendSeparator(sb);
            sb.append("RequestLines");
        }
        if (this.includeResponseLines) {
            this.appendSeparator(sb);
            sb.append("ResponseLines");
        }
        if (this.validateUrl) {
            this.appendSeparator(sb);
            sb.append("ValidateUrl");
        }
        if (this.validateHttpMethod) {
            this.appendSeparator(sb);
            sb.append("ValidateHttpMethod");
        }
        if (this.ignoreOrder) {
            this.appendSeparator(sb);
            sb.append("IgnoreOrder");
        }
        if (this.validateRequestHeaders) {
            this.appendSeparator(sb);
            sb.append("ValidateRequestHeaders");
        }
        if (this.caseInsensitive) {
            this.appendSeparator(sb);
            sb.append("CaseSensitive");
        }
        if (this.encodeRequest) {
            this.appendSeparator(sb);
            sb.append("EncodeRequest");
        }
        if (this.encodeResponse) {
            this.appendSeparator(sb);
            sb.append("EncodeResponse");
        }
        if (this.resetConnection) {
            this.appendSeparator(sb);
            sb.append("ResetConnection");
        }
        if (this.interrupted) {
            this.appendSeparator(sb);
            sb.append("Interrupted");
        }
        // LineSeparator and HttpTestFile are written here even though parse takes them from its
        // arguments and the file, not from the option string.
        if (!StringUtil.isNullOrEmpty(this.lineSeparator)) {
            this.appendSeparator(sb);
            sb.append("LineSeparator=").append(this.lineSeparator);
        }
        if (!StringUtil.isNullOrEmpty(this.httpTestFile)) {
            this.appendSeparator(sb);
            sb.append("HttpTestFile=").append(this.httpTestFile);
        }
        if (!StringUtil.isNullOrEmpty(this.skipHeaders)) {
            this.appendSeparator(sb);
            sb.append("SkipHeaders=").append(this.skipHeaders);
        }
        if (!StringUtil.isNullOrEmpty(this.tokenMask)) {
            this.appendSeparator(sb);
            sb.append("TokenMask=").append(this.tokenMask);
        }
        if (!StringUtil.isNullOrEmpty(this.skipUrlParameters)) {
            this.appendSeparator(sb);
            sb.append("SkipURLParameters=").append(this.skipUrlParameters);
        }
        if (!StringUtil.isNullOrEmpty(this.skipRequestElements)) {
            this.appendSeparator(sb);
            sb.append("SkipRequestElements=").append(this.skipRequestElements);
        }
        return sb.toString();
    }

    /**
     * A comma goes only between entries and never first: with just RequestLines and ResponseLines
     * set, the flag part reads "RequestLines,ResponseLines".
     */
    private void appendSeparator(final StringBuilder tmp) {
        if (tmp.length() > 0) {
            tmp.append(",");
        }
    }
}
