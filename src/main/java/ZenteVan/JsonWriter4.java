package ZenteVan;

/**
 * A simple JSON writer (don't judge our overhead by this).
 */
class JsonWriter4
{
  private StringBuilder buffer    = new StringBuilder();
  /**
   * first is true right after an opening bracket or brace, so the next item needs no leading
   * comma.
   */
  private boolean       first     = true;
  private boolean       lastWasKey= false;
  /**
   * beginObject pushes one entry each time: 1 when it wrote a brace, 0 when the object was merged.
   * endObject uses it to decide whether to close.
   */
  private IntStack      nesting   = new IntStack();

  /**
   * Constructor.
   */
  public JsonWriter4()
  {
  }

  /**
   * Gets the current JSON value.
   */
  public String getJson()
  {
    return buffer.toString();
  }

  /**
   * Resets the state of the JSON writer.
   */
  public void reset()
  {
    first = true;
    buffer.setLength(0);
    lastWasKey = false;
    nesting.clear();
  }

  /**
   * Starts a new JSON array.
   */
  public void beginArray(String name)
  {
    if (!first)
      buffer.append(",");
    if (name != null)
      buffer.append("\"").append(name).append("\":");
    buffer.append("[");
    // Arrays push nothing, so every beginArray must be matched by endArray and every beginObject
    // by endObject.
    first = true;
    lastWasKey = false;
  }

  /**
   * Ends a JSON array.
   */
  public void endArray()
  {
    buffer.append("]");
    first = false;
    lastWasKey = false;
  }

  /**
   * Begins a new JSON object.
   */
  public void beginObject(String name)
  {
    boolean isKeywordKey = name != null && (RecordDecoder.isSyntheticName(name) ||
      name.equals("INTERVAL") || name.equals("RANGE"));

    // An object named by a keyword directly after an object start is merged
    // into that object, so nothing is written for it
    if (lastWasKey && isKeywordKey)
    {
      // The merged object's members go straight into the enclosing object. first is left unchanged
      // so commas continue from the enclosing state.
      nesting.push(0);
      lastWasKey = false;
      return;
    }

    // The object can be a normal object in which case it may have a key, or it may
    // be written as part of the key. In which case we ignore it.
    nesting.push(1);
    lastWasKey = true;

    if (!first)
      buffer.append(",");
    // A keyword-named object that does not directly follow an object start still gets a brace, but
    // no key.
    if (name != null && !isKeywordKey)
      buffer.append("\"").append(name).append("\":");
    buffer.append("{");
    first = true;
  }

  /**
   * Ends a JSON object.
   */
  public void endObject()
  {
    // Popping 0 writes nothing, matching a merged beginObject.
    if (nesting.pop() == 1)
    {
      buffer.append("}");
      first = false;
      lastWasKey = false;
    }
  }

  /**
   * Writes a scalar value to the JSON string.
   */
  public void writeValue(String name, AvroSchema schema, Object value)
  {
    if (!first)
      buffer.append(",");
    first = false;
    lastWasKey = false;

    if (name != null)
      buffer.append("\"").append(name).append("\":");

    // A Null schema type or a null value always writes null, whatever the declared type.
    if (schema.type == AvroType.Null || value == null)
      buffer.append("null");
    else if (schema.type == AvroType.Bytes)
    {
      try
      {
        buffer.append("\"")
          .append(StringUtil.encodeBytes((byte[])value))
          .append("\"");
      }
      catch (Exception ex)
      {
        // Bytes that cannot be encoded are written as null, so the rest of the document is still
        // produced.
        buffer.append("null");
      }
    }
    else if (schema.type == AvroType.CString)
    {
      StringUtil.appendQuoted(value.toString(), true, buffer);
    }
    else
    {
      // Other types are written unquoted via toString, so their text must already be a valid JSON
      // literal.
      buffer.append(value.toString());
    }
  }
}
