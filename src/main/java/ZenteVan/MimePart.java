/*
 * Models one MIME body part whose content comes from memory, a file path, an input stream, or a
 * MessageOwner that fills it in on first access. parseHeaders splits incoming headers:
 * Content-Type, Content-ID, Content-Disposition and Content-Transfer-Encoding go into fields, and
 * the rest are kept in order. buildHeaders later joins the fields back into a header list.
 * setContent, attachFile and the file-name setters clear fields that conflict with the new source.
 * Where type and encoding are still empty, they guess them from the bytes or from the file
 * extension through the static CONTENT_TYPES table.
 */
package ZenteVan;

import static ZenteVan.SystemConstants.EMPTY_BYTES;

/**
 * <p>
 * Mime part with its headers and content. The content is held in memory, in a
 * file or in an input stream, or is loaded on demand from its owner.
 * </p>
 */
public class MimePart extends ZenteVan.BaseDelimiterSet {

  /**
   * Indexed by encodingIndex: 0 is 7bit, 1 quoted-printable, 2 base64, 3 8bit, 4 binary and 5
   * uuencode. The literals used elsewhere (1 for quoted-printable, 2 for base64, 5 for uuencode)
   * depend on this order.
   */
  private static final String[] TRANSFER_ENCODINGS = {
      "7bit",
      "quoted-printable",
      "base64",
      "8bit",
      "binary",
      "uuencode"
  };

  /**
   * sanitizeFileName replaces each of these with '_', together with every character from 0 to 31.
   */
  private static final char[] INVALID_FILENAME_CHARS = {'\\', '/', '"', ':', '?', '*', '<', '>', '|'};

  // file extension -> { content type, transfer encoding }
  private static final java.util.Hashtable CONTENT_TYPES = new java.util.Hashtable();

  // headers
  protected java.util.Vector headers = new java.util.Vector();
  /**
   * Headers that parseHeaders does not map to fields, kept in arrival order and appended after the
   * generated ones. The headers vector above is only a cache that buildHeaders fills and
   * parseHeaders clears.
   */
  protected java.util.Vector otherHeaders = new java.util.Vector();

  // content reference
  protected String contentType = "";
  /**
   * Content-Type parameters other than name and boundary, joined with "; " in their parsed form. A
   * charset parameter stays here and is also copied into the charset field.
   */
  protected String contentParams = "";
  protected String contentId = "";
  protected String disposition = "";
  /**
   * Content-Disposition parameters other than filename and name. Setting a file name empties it.
   */
  protected String dispositionExtras = "";
  protected String encoding = "";
  protected String fileName = "";
  protected String name = "";

  /**
   * Non-empty while the content lives in a file. attachFile sets it and setContent clears it, so a
   * file source and in-memory bytes do not coexist.
   */
  protected String filePath = "";
  protected String boundary = "";
  protected String charset = "";
  protected java.io.InputStream inputStream = null;
  protected java.io.OutputStream outputStream;

  /**
   * Never null: setContent and attachFile substitute EMPTY_BYTES.
   */
  public byte[] content = EMPTY_BYTES;

  /**
   * -1 when the encoding string matches no TRANSFER_ENCODINGS entry.
   */
  public int encodingIndex = -1;

  /**
   * False while the content still has to be fetched from owner. loadContent sets it true, and
   * until then getSize reports bodyLength.
   */
  protected boolean ready = true;
  /**
   * Supplies defaults and deferred content. loadContent sets it to null after the first load, so
   * the owner is asked at most once.
   */
  private MessageOwner owner = null;
  /**
   * Before loading, bodyLength is the size getSize reports. After loading, bodyStart becomes 0 and
   * bodyLength the length of the loaded content.
   */
  public long bodyStart = -1;
  public long bodyLength = -1;

  public long savedOffset = -1;
  public long savedLength = -1;

  private boolean inline = false;

  /**
   * encoding is still empty at this point, so setInputStream marks the part base64.
   */
  public MimePart(final java.io.InputStream inStream) {
    super();
    this.setInputStream(inStream);
  }

  /**
   * Order matters. text/plain is set first and survives unless the headers carry a Content-Type.
   * encodingIndex is applied after the headers, so it overrides any Content-Transfer-Encoding
   * header. Because type and encoding are then set, setContent makes no guess from the bytes.
   */
  public MimePart(final String headers, final int encodingIndex, final byte[] body) {
    super();
    this.setContentType("text/plain");
    this.setHeadersFromString(headers);
    this.setEncodingIndex(encodingIndex);
    this.setContent(body);
  }

  /**
   * Complete part with no owner, so getContent never defers to anyone.
   */
  public MimePart() {
    this(true, null);
  }


  /**
   * With complete false, content is fetched from the owner the first time getContent or getFile
   * runs. A non-null owner also seeds the name and default charset.
   */
  public MimePart(final boolean complete, final MessageOwner owner) {
    super();
    this.ready = complete;
    this.owner = owner;

    if (owner != null) {
      setName(owner.getDefaultName());
      this.charset = owner.getDefaultCharset();
    }
  }

  public java.util.Vector getOtherHeaders() {
    return otherHeaders;
  }

  public boolean isInline() {
    return inline;
  }

  public void setInline(final boolean inline) {
    this.inline = inline;
  }

  public String getBoundary() {
    return boundary;
  }

  public void setBoundary(final String value) {
    boundary = (value != null) ? value : "";
  }

  /**
   * Example: "attachment; filename=a.txt" sets disposition to "attachment" and hands "
   * filename=a.txt" to parseDispositionParams. A semicolon at index 0 is not treated as a split,
   * and a null value throws NullPointerException.
   */
  public void setDisposition(final String value) {
    final int semicolon = value.indexOf(";");
    if (semicolon > 0) {
      // disposition followed by parameters
      disposition = value.substring(0, semicolon);
      parseDispositionParams(value.substring(semicolon + 1));

      // do not parse any more
      return;
    }

    // disposition only
    disposition = value;
  }

  public String getDisposition() {
    return disposition;
  }

  /**
   * Rebuilds dispositionExtras from scratch. filename is decoded, then sanitized when the owner
   * asks for it; name is decoded. Every other parameter is appended in its toString form,
   * separated by "; ".
   */
  public void parseDispositionParams(final String params) {
    dispositionExtras = "";

    final java.util.Vector list = ZenteVan.ContentParam.parseList(params);
    for (int i = 0; i < list.size(); ++i) {
      final ZenteVan.ContentParam param = (ZenteVan.ContentParam) list.elementAt(i);
      if (param.hasName("filename")) {
        fileName = ZenteVan.HeaderUtil.decodeWord(param.getValue());
        fileName = sanitizeName(fileName);
      }
      else if (param.hasName("name")) {
        name = ZenteVan.HeaderUtil.decodeWord(param.getValue());
      }
      else {
        if (dispositionExtras.length() > 0) {
          dispositionExtras += "; ";
        }
        dispositionExtras += param.toString();
      }
    } // for
  } // parse disposition params


  /**
   * Sanitizes only when an owner exists and its isEncodeFileNames returns true; otherwise the
   * decoded name is kept as is.
   */
  private String sanitizeName(final String name) {
    if (owner != null && owner.isEncodeFileNames()) {
      return sanitizeFileName(name);
    }

    return name;
  }


  /**
   * Returns a copy of the same length in which control characters and the characters in
   * INVALID_FILENAME_CHARS become '_'. Example: "a:b\t.txt" becomes "a_b_.txt".
   */
  public static String sanitizeFileName(final String name) {
    final StringBuffer nameBuffer = new StringBuffer(name);

    for (int i = 0; i < nameBuffer.length(); ++i) {
      final char ch = nameBuffer.charAt(i);

      // control characters and characters not allowed in Windows file names
      boolean invalid = false;
      // Characters 0 to 31 are invalid outright. Higher characters are checked against the list.
      if (ch < 0 || ch > 31) {
        for (int j = 0; j < INVALID_FILENAME_CHARS.length; ++j) {
          if (INVALID_FILENAME_CHARS[j] == ch) {
            invalid = true;
            break;
          }
        }
      }
      else {
        invalid = true;
      }

      if (invalid) {
        // replace the invalid character with an underscore
        nameBuffer.setCharAt(i, '_');
      }
    }

    return nameBuffer.toString();
  }

  public String getDispositionHeader() {
    return buildDispositionParams();
  }

  public void setContentId(final String value) {
    contentId = value;
  }

  public String getContentId() {
    return contentId;
  }

  /**
   * Example: "multipart/mixed; boundary=xyz" sets contentType to "multipart/mixed", and
   * parseContentType picks up the boundary. Without a semicolon, the whole value becomes the type
   * and the existing parameters are left as they were.
   */
  public void setContentType(final String value) {
    final int semicolon = value.indexOf(";");
    if (semicolon > 0) {
      // content type followed by parameters
      contentType = value.substring(0, semicolon);
      parseContentType(value.substring(semicolon + 1));

      // do not parse any more
      return;
    }

    contentType = value;
  }

  public String getContentType() {
    return contentType;
  }

  public String getContentTypeHeader() {
    return buildContentTypeParams();
  }

  /**
   * Resets contentParams and charset, then sorts each parameter. name is decoded into the name
   * field. boundary goes to its own field. Everything else, charset included, is appended to
   * contentParams.
   */
  public void parseContentType(final String params) {
    contentParams = "";
    charset = "";
    final java.util.Vector list = ZenteVan.ContentParam.parseList(params);
    for (int i = 0; i < list.size(); ++i) {
      final ZenteVan.ContentParam param = (ZenteVan.ContentParam) list.elementAt(i);
      if (param.hasName("name")) {
        name = ZenteVan.HeaderUtil.decodeWord(param.getValue());
      }
      else if (param.hasName("boundary")) {
        boundary = param.getValue();
        // CR LF pairs inside the value are removed, so "ab\r\ncd" becomes "abcd".
        if (boundary.contains("\r\n")) {
          boundary = boundary.replace("\r\n", "");
        }
      }
      else {
        if (contentParams.length() > 0) {
          contentParams += "; ";
        }
        contentParams += param.toString();
        if (param.hasName("charset")) {
          charset = param.getValue();
        }
      }
    } // for
  }

  /**
   * Keeps the index and the string in step. 2 gives "base64", while -1 or 7 gives "" and leaves
   * the index as passed.
   */
  public void setEncodingIndex(final int index) {
    encodingIndex = index;
    encoding = (index >= 0 && index < TRANSFER_ENCODINGS.length) ? TRANSFER_ENCODINGS[index] : "";
  }

  public int getEncodingIndex() {
    return encodingIndex;
  }

  /**
   * Trims the value and drops one trailing semicolon, so " base64; " becomes "base64" with index
   * 2. An unmatched name keeps its string but leaves the index at -1.
   */
  public void setEncoding(final String value) {
    String enc = value.trim();
    if (enc.endsWith(";")) { // remove trailing semicolon
      enc = enc.substring(0, enc.length() - 1).trim();
    }
    encoding = enc;
    encodingIndex = -1;

    // Both aliases map to index 5, while encoding keeps the alias text as given.
    if (ArrayUtils.equalsIgnoreCase("x-uuencode", enc) || ArrayUtils.equalsIgnoreCase("x-uue", enc)) {
      encodingIndex = 5;
      return;
    }

    for (int i = 0; i < TRANSFER_ENCODINGS.length; ++i) {
      if (ArrayUtils.equalsIgnoreCase(TRANSFER_ENCODINGS[i], enc)) {
        encodingIndex = i;
        break;
      }
    }
  }

  public String getEncoding() {
    return encoding;
  }

  public void setFileName(final String value) {
    setFileNameAndType(value);
  }

  public void setFileNameAndType(final String value) {
    guessContentType(value);
  }

  // sets the file name and guesses content type and encoding from its extension
  private void guessContentType(final String value) {
    fileName = value;
    final int dot = value.lastIndexOf('.');
    // Guesses only when no content type is set and the name has a dot. Example: "Photo.JPG" gives
    // extension "jpg", image/jpeg and base64. "notes.xyz" gives application/octet-stream and
    // leaves the encoding untouched.
    if (contentType.length() == 0 && dot > -1) {
      try {
        final String ext = value.substring(dot + 1).toLowerCase();
        final String[] types = (String[]) SysUtil.mapGet(CONTENT_TYPES, ext);
        if (types != null) {
          this.setContentType(types[0]);
          this.setEncoding(types[1]);
        }
        else {
          this.setContentType("application/octet-stream");
        }
      }
      catch (final Exception e) {
      }
    }
    // Runs even when no guess is made, so every file-name change discards the extra disposition
    // parameters.
    dispositionExtras = "";
  }

  public String getFileName() {
    return getFileNameRaw();
  }

  public String getFileNameRaw() {
    return fileName;
  }

  public void setName(final String value) {
    name = value;
  }

  public String getName() {
    return name;
  }

  public void setHeaders(final java.util.Vector newHeaders) {
    this.setHeaders(newHeaders, true);
  }

  public void setHeaders(final java.util.Vector newHeaders, final boolean all) {
    parseHeaders(newHeaders, all, false);
  }

  /**
   * Clears both header vectors first, so each call replaces the previous set. With all false, the
   * four content headers are skipped entirely: they neither update fields nor land in
   * otherHeaders.
   */
  public void parseHeaders(final java.util.Vector newHeaders, final boolean all, final boolean keepMimeVersion) {
    otherHeaders.clear();
    headers.clear();

    for (int i = 0; i < newHeaders.size(); ++i) {
      final ZenteVan.MimeHeader header = (ZenteVan.MimeHeader) newHeaders.elementAt(i);

      boolean store = false;
      if (header.hasName("Content-Type")) {
        if (all) {
          this.setContentType(header.getValue());
        }
      }
      else if (header.hasName("Content-ID")) {
        if (all) {
          this.setContentId(header.getValue());
        }
      }
      else if (header.hasName("Content-Disposition")) {
        if (all) {
          this.setDisposition(header.getValue());
        }
      }
      else if (header.hasName("Content-Transfer-Encoding")) {
        if (all) {
          this.setEncoding(header.getValue());
        }
      }
      else if (!header.hasName("MIME-Version") || keepMimeVersion) {
        store = true;
      }

      if (store) {
        otherHeaders.addElement(header);
      }

    } // for
  } // parseHeaders


  // Get all headers including those that we store in the field as well as otherHeaders
  public java.util.Vector getAllHeaders() {
    // The list is built once and then reused. Only parseHeaders empties it, so field changes made
    // after the first call do not appear until headers are parsed again.
    if (headers.size() == 0) {
      buildHeaders();
    }

    return headers;
  }

  /**
   * Parses raw header text with HeaderUtil and routes it through setHeaders with all set to true,
   * so content headers update the fields.
   */
  public void setHeadersFromString(final String headerText) {
    final java.util.Vector newHeaders = new java.util.Vector();
    ZenteVan.HeaderUtil.parse(newHeaders, headerText);
    this.setHeaders(newHeaders);
  }

  public String getHeaderText() {
    return ZenteVan.HeaderUtil.join(getAllHeaders());
  }

  public void setFile(final String value) {
    this.attachFile(value, false);
  }

  /**
   * A null path only clears filePath and leaves content and type as they are.
   */
  public void attachFile(final String path, final boolean keepSpecType) {
    if (path == null) {
      filePath = "";
      return;
    }

    // attached file, certain fields should be reset
    filePath = path;

    // everything is located in the file
    if (content.length != 0) {
      // Type and encoding are wiped together with the bytes, so the typeSet check below finds
      // nothing and re-guesses for the file.
      content = EMPTY_BYTES;
      encoding = "";
      contentType = "";
    }

    final boolean typeSet = (encoding.length() != 0 || contentType.length() != 0);
    // Example: "/tmp/report.pdf" gives name "report.pdf", disposition "attachment", type
    // application/pdf and encoding base64. An unknown extension keeps base64 with
    // application/octet-stream. keepSpecType true forces this guess even when a type is already
    // set.
    if (keepSpecType || !typeSet) { // new attachment, guess
      final String name = new java.io.File(path).getName();
      this.setEncodingIndex(2); // base64
      this.setName(name);
      this.setDisposition("attachment");
      this.guessContentType(name);
    }
  }

  /**
   * Lets a pending owner load run with the file flag set before filePath is read.
   */
  public String getFile() {
    loadContent(true);
    return filePath;
  }

  /**
   * A null array is stored as EMPTY_BYTES.
   */
  public void setContent(final byte[] bytes) {
    if (bytes == null) {
      content = EMPTY_BYTES;
    }
    else {
      content = bytes;
    }

    // internal content, do not reference a file
    if (this.filePath.length() != 0) {
      // Clears every field derived from the file, type and encoding included, so the guess below
      // runs for the new bytes.
      filePath = "";
      setName("");
      setDisposition("");
      setFileNameAndType("");
      encoding = "";
      contentType = "";
    }

    // if content type isn't set, guess it
    if (encoding.length() == 0 && contentType.length() == 0) {
      boolean eightBit = false, binary = false;
      // Scans from the last byte. Any control byte other than CR, LF or TAB marks binary and stops
      // the scan. A byte of 0x80 or above casts to a char of at least 0xFF80, which exceeds 126
      // and marks eight-bit.
      for (int i = content.length - 1; i >= 0; --i) {
        final char ch = (char) content[i];
        if (ch < 32 && !(ch == '\r' || ch == '\n' || ch == '\t')) {
          binary = true;
          break;
        }

        if (ch > 126) {
          eightBit = true;
        }
      }

      // Example: UTF-8 "héllo" is eight-bit but not binary, giving quoted-printable and
      // text/plain. A 0x00 byte gives base64 and application/octet-stream. Empty content gives
      // base64 with text/plain.
      setEncodingIndex((eightBit && !binary) ? 1 : 2); // quoted-printable, base64
      contentType = binary ? "application/octet-stream" : "text/plain";
    }

    // Bytes supplied directly count as loaded, so a later getContent does not ask the owner.
    ready = true;
  }

  public byte[] getDataBytes() {
    return this.getContent();
  }

  public byte[] getContent() {
    loadContent(false);
    return content;
  }

  /**
   * Does nothing once ready is true or without an owner. After owner.saveContent returns, the part
   * no longer links back and bodyLength mirrors the loaded content length.
   */
  private void loadContent(boolean file) {
    // lazy load the content if needed

    if (!ready && owner != null) {
      owner.saveContent(this, file);
      ready = true;

      // Falls back to the owner's default only when no charset has been set.
      if (ArrayUtils.isEmpty(charset)) {
        // if no charset set use the default
        charset = owner.getDefaultCharset();
      }

      // at this point there is nothing to link back to
      owner = null;
      bodyStart = 0;
      bodyLength = content.length;
    }
  } // load content

  // size of the content, taken from whichever source holds it
  public int getSize() {
    // Sources are checked in a fixed order: deferred size, stream, file, memory, then bodyLength.
    // The first one that applies wins, and a stream error yields 0.
    if (!ready) {
      return (int) this.bodyLength;
    }

    // from the input stream
    if (inputStream != null) {
      try {
        // available() counts only the bytes readable without blocking, which can be fewer than the
        // stream holds.
        return inputStream.available();
      }
      catch (final Exception e) {
        return 0;
      }
    }

    // in file
    if (filePath.length() > 0) {
      return (int) new java.io.File(filePath).length();
    }

    // in memory
    if (content != null && content.length > 0) {
      return content.length;
    }

    if (bodyLength > 0) {
      return (int) bodyLength;
    }

    return 0;
  } // get size


  /**
   * Defaults to base64 only when no encoding was set, so an explicit encoding survives.
   */
  public void setInputStream(final java.io.InputStream input) {
    inputStream = input;
    if (encoding.length() == 0) {
      // if not set, set it to base64
      this.setEncodingIndex(2);
    }
  } // set input stream


  // Builds only the parameters of the Content-Type header, without its main value
  protected String buildContentTypeParams() {
    final StringBuffer header = new StringBuffer();

    if (boundary.length() > 0) {
      if (owner != null && owner.isQuotedBoundary())
        header.append("boundary=" + boundary);
      else
        header.append("boundary=\"" + boundary + "\"");
    }

    // Example with no owner: boundary "b1", name "a.txt" and contentParams "charset=utf-8" produce
    // boundary="b1"; name="a.txt"; charset=utf-8.
    if (name.length() > 0) {
      if (header.length() > 0) header.append("; ");
      header.append("name=\"" + name + "\"");
    }

    if (contentParams.length() > 0) {
      // the run-on params
      if (header.length() > 0) header.append("; ");
      header.append(contentParams);
    }

    return header.toString();
  }


  // Builds only the parameters of the Content-Disposition header,
  // e.g. name and filename
  protected String buildDispositionParams() {
    // Example: name "a", fileName "a.txt" and extras "size=10" produce name="a"; filename="a.txt";
    // size=10. Empty parts are skipped together with their separator.
    final String name = this.name;
    final String fileName = this.fileName;
    final StringBuffer header = new StringBuffer();
    if (name.length() > 0) header.append("name=\"" + name + "\"");
    if (fileName.length() > 0) {
      if (header.length() > 0) header.append("; ");
      header.append("filename=\"" + fileName + "\"");
    }

    if (dispositionExtras.length() > 0) {
      if (header.length() > 0) header.append("; ");
      header.append(dispositionExtras);
    }

    return header.toString();
  }

  // builds the headers vector from the current field data
  protected void buildHeaders() {
    // Emits Content-Id, Content-Disposition, Content-Type and Content-Transfer-Encoding, in that
    // order, each only when non-empty, followed by otherHeaders. A disposition or type carries its
    // parameters after "; ".
    headers.clear();

    String cid = getContentId();
    if (cid.length() > 0) {
      headers.addElement(new ZenteVan.MimeHeader("Content-Id", cid));
    }

    String value = getDisposition();
    if (value.length() > 0) {
      String extra = getDispositionHeader();
      if (extra.length() > 0) {
        value += "; " + extra;
      }
      headers.addElement(new ZenteVan.MimeHeader("Content-Disposition", value));
    }

    value = getContentType();
    if (value.length() > 0) {
      String extra = getContentTypeHeader();
      if (extra.length() > 0) {
        value += "; " + extra;
      }
      headers.addElement(new ZenteVan.MimeHeader("Content-Type", value));
    }

    value = getEncoding();
    if (value.length() > 0) {
      headers.addElement(new ZenteVan.MimeHeader("Content-Transfer-Encoding", value));
    }

    for (int i = 0; i < otherHeaders.size(); ++i) {
      ZenteVan.MimeHeader other = (ZenteVan.MimeHeader) otherHeaders.elementAt(i);
      headers.addElement(other);
    }
  } // build headers


  public java.io.InputStream getInputStream() {
    return inputStream;
  } // get input stream


  //  method:	get a copy of object

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  } // clone

  // returns the charset, or for inline parts without a charset the content in base64
  @Override
  public String getValue() {
    // Calling getContent here can trigger the deferred load from the owner.
    if (ArrayUtils.isEmpty(charset) && isInline()) {
      final byte[] data = getContent();
      if (data != null && data.length > 0) {
        return ArrayUtils.toBase64(data);
      }
    }

    return charset;
  }


  public void setCharset(final String charset) {
    this.charset = charset;
  } // set char set


  /**
   * Returns null for an empty path. Without a dot, pos is -1 and the whole path becomes the key.
   * "docs/a.pdf" looks up "pdf". The extension is not lowercased here, unlike in guessContentType.
   */
  public static String[] lookupMimeType(final String filePath) {
    if (ArrayUtils.isEmpty(filePath)) return null;
    int pos = filePath.lastIndexOf(".");

    // extract the possible key
    final String key = filePath.substring(pos + 1);

    return (String[]) SysUtil.mapGet(CONTENT_TYPES, key);
  }

  static {
    // Keys are lowercase extensions. Each value is {content type, transfer encoding}, with the
    // encoding taken by index from TRANSFER_ENCODINGS.
    SysUtil.mapPut(CONTENT_TYPES, "avi", new String[]{"video/avi", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "bmp", new String[]{"image/bmp", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "com", new String[]{"application/octet-stream", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "css", new String[]{"text/css", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "doc", new String[]{"application/msword", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "exe", new String[]{"application/octet-stream", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "gif", new String[]{"image/gif", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "gz", new String[]{"application/gzip", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "htm", new String[]{"text/html", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "html", new String[]{"text/html", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "jpg", new String[]{"image/jpeg", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "jpeg", new String[]{"image/jpeg", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "mid", new String[]{"audio/midi", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "midi", new String[]{"audio/midi", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "mjpg", new String[]{"video/x-motion-jpeg", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "mov", new String[]{"video/quicktime", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "mp2", new String[]{"audio/mpeg", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "mp3", new String[]{"audio/mpeg", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "mpeg", new String[]{"video/mpeg", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "mpg", new String[]{"video/mpeg", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "pdf", new String[]{"application/pdf", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "png", new String[]{"image/png", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "ppt", new String[]{"application/mspowerpoint", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "sgm", new String[]{"text/sgml", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "sgml", new String[]{"text/sgml", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "swf", new String[]{"application/x-shockwave-flash", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "tar", new String[]{"application/x-tar", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "tif", new String[]{"image/tiff", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "tiff", new String[]{"image/tiff", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "txt", new String[]{"text/plain", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "wav", new String[]{"audio/wav", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "wma", new String[]{"audio/x-ms-wma", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "wmv", new String[]{"video/x-ms-wmv", TRANSFER_ENCODINGS[2]});
    SysUtil.mapPut(CONTENT_TYPES, "xml", new String[]{"text/xml", TRANSFER_ENCODINGS[1]});
    SysUtil.mapPut(CONTENT_TYPES, "zip", new String[]{"application/x-compressed", TRANSFER_ENCODINGS[2]});
  } // static initializer
} // class MimePart
