/*
 * Builds a JOSE header and turns it into JSON object text. Setters fill per-parameter ByteQueue
 * buffers and lists. toString collects parameters into one ordered list: first the subclass's from
 * addParams, then each standard one whose buffer is non-empty, then custom ones. It writes that
 * list through JsonObjectWriter, unless rawOutput holds text, which is encoded and returned
 * instead. The constructor and reset share clearFields, so a reset header matches a new one.
 */
package ZenteVan;

import java.util.Vector;

abstract class JwsHeader extends BaseDelimiterSet
{

  private ByteQueue contentType = new ByteQueue();
  private ByteQueue critical = new ByteQueue();
  private ByteQueue jwk = new ByteQueue();
  private ByteQueue jku = new ByteQueue();
  private ByteQueue keyId = new ByteQueue();
  private ByteQueue type = new ByteQueue();
  private ByteQueue x5c = new ByteQueue();
  private ByteQueue x5t = new ByteQueue();
  private ByteQueue x5tS256 = new ByteQueue();
  private ByteQueue x5u = new ByteQueue();

  private ByteQueue iv = new ByteQueue();
  private ByteQueue tag = new ByteQueue();

  private ByteQueue rawOutput = new ByteQueue();
  private Vector customParams = new Vector();
  private TransformList certificates = new TransformList();
  private TransformList certificateChain = new TransformList();
  private TransformList criticalNames = new TransformList();
  private Vector extraHeaders = new Vector();

  protected ByteSource header = null;

  public JwsHeader()
  {
    clearFields();
  }

  public void setKeyId(String kid)
  {
    keyId.setText(kid);
  }

  public void addX5c(String cert)
  {
    x5c.setText(cert);
  }

  /**
   * The value goes through appendBase64, so it is decoded and encoded again, and it replaces any
   * earlier x5t.
   */
  public void setX5t(String value)
  {
    appendBase64(value, x5t);
  }

  public void setX5tS256(String value)
  {
    appendBase64(value, x5tS256);
  }

  public TransformList getCriticalNames()
  {
    return criticalNames;
  }

  public void addCriticalName(String critical)
  {
    criticalNames.add(critical);
  }

  public void clearCriticalNames()
  {
    criticalNames.clear();
  }

  public void addExtraHeader(String header)
  {
    // Each call adds a new entry, so repeated headers are all kept.
    ByteSource source = new ByteSource(9, header, "", "*");
    extraHeaders.add(source);
  }

  public void reset()
  {
    clearFields();
  }

  /**
   * Subclasses fill this list before the standard parameters are added, so their entries come
   * first in the output.
   */
  protected abstract void addParams(Vector p_params);

  @Override
  public String toString()
  {
    ByteQueue output = new ByteQueue();

    // Non-empty raw output wins outright, and all other fields are ignored for this call.
    if (rawOutput.length() > 0)
    {
      JoseEncoding.encodeString(rawOutput.getText(), output);
      return output.getText();
    }

    Vector params = new Vector();
    addParams(params);

    if (type.length() > 0)
    {
      addParam(params, "typ", type.getText(), 2);
    }

    if (contentType.length() > 0)
    {
      addParam(params, "cty", contentType.getText(), 2);
    }

    if (critical.length() > 0)
    {
      addParam(params, "crit", critical.getText(), 1);
    }

    if (keyId.length() > 0)
    {
      addParam(params, "kid", keyId.getText(), 2);
    }

    if (jku.length() > 0)
    {
      addParam(params, "jku", jku.getText(), 2);
    }

    if (jwk.length() > 0)
    {
      addParam(params, "jwk", jwk.getText(), 2);
    }

    if (x5u.length() > 0)
    {
      addParam(params, "x5u", x5u.getText(), 2);
    }

    if (x5t.length() > 0)
    {
      addParam(params, "x5t", x5t.getText(), 2);
    }

    if (x5tS256.length() > 0)
    {
      addParam(params, "x5t#S256", x5tS256.getText(), 2);
    }

    if (x5c.length() > 0)
    {
      addParam(params, "x5c", x5c.getText(), 1);
    }

    // iv and tag hold raw bytes and are encoded only here, while x5t values are encoded when set.
    if (iv.length() > 0)
    {
      ByteQueue value = new ByteQueue();
      JoseEncoding.encode(iv.getBytes(), 0, iv.length(), value);
      addParam(params, "iv", value.getText(), 2);
    }

    if (tag.length() > 0)
    {
      ByteQueue value = new ByteQueue();
      JoseEncoding.encode(tag.getBytes(), 0, tag.length(), value);
      addParam(params, "tag", value.getText(), 2);
    }

    // Custom parameters are added last, and nothing checks whether a name is already in the list.
    for (int i = 0; i < customParams.size(); i++)
    {
      HeaderParam p = ((HeaderParam)customParams.get(i));
      addParam(params, p.getName(), p.getValue(), p.getFlags());
    }

    JsonObjectWriter m = new JsonObjectWriter(this, this);
    m.beginObject();

    // Parameters are written in list order, so the JSON member order is the order they were added
    // above.
    for (int i = 0; i < params.size(); i++)
    {
      HeaderParam p = ((HeaderParam)params.get(i));
      m.writeParam(p.getName(), p.getValue(), p.getFlags());
    }

    m.endObject();
    output.setText(m.getText());
    return output.getText();
  }


  /**
   * Appends to the end of the list, so calling order is kept.
   */
  public static void addParam(Vector p_params, String p_name, String p_value, int p_flags)
  {
    HeaderParam p = new HeaderParam();
    p.setName(p_name);
    p.setValue(p_value);
    p.setFlags(p_flags);
    p_params.add(p);
  }

  public static void encodeCertificates(TransformList certificates, ByteQueue output)
  {
    // An empty list writes nothing at all, not "[]".
    if (certificates.size() == 0)
    {
      return;
    }

    ByteQueue s = new ByteQueue();
    output.appendChar('[');

    for (int i = 0; i < certificates.size(); i++)
    {
      if (i > 0)
      {
        output.appendChar(',');
      }

      // PEM armor and CRLF pairs are removed, then the text is trimmed. For example, "-----BEGIN
      // CERTIFICATE-----\r\nMIIB\r\n-----END CERTIFICATE-----" becomes "MIIB", so one such entry
      // gives ["MIIB"]. A lone "\n" inside the text is left in place.
      output.appendChar('\"');
      s.setText(certificates.get(i));
      s.replace("-----BEGIN CERTIFICATE-----", "");
      s.replace("-----END CERTIFICATE-----", "");
      s.replace("\r\n", "");
      s.trim();
      output.append(s.getText());
      output.appendChar('\"');
    }

    output.appendChar(']');
  }

  private void clearFields()
  {
    contentType.clear();
    critical.clear();
    jwk.clear();
    jku.clear();
    keyId.clear();
    type.clear();
    x5c.clear();
    x5t.clear();
    x5tS256.clear();
    x5u.clear();
    iv.clear();
    tag.clear();
    rawOutput.clear();
    customParams.clear();
    extraHeaders.clear();
    criticalNames.clear();
    certificates.clear();
    certificateChain.clear();
    // The protected header source is dropped as well, so it must be set again after a reset.
    header = null;
  }

  private void appendBase64(String input, ByteQueue data)
  {
    ByteQueue value = new ByteQueue();
    // The target is cleared first, so the result replaces what it held rather than adding to it.
    data.clear();
    JoseEncoding.decodeString(input, value);
    JoseEncoding.encode(value.getBytes(), 0, value.length(), data);
  }

}
