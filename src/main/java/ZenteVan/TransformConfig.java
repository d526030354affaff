/*
 * Holds the flags and counters for a text transform; reset restores their defaults and registers
 * the object with attachSettings. getProperty reads or writes each named setting. A Transform
 * attribute that carries a value runs a transform: TransformOptions is split into type, file name
 * and document, the type is normalised, and applyTransform writes the result to outputQueue, which
 * is returned. Text and event output go through emitText and emitEvent, which do nothing in this
 * class.
 */
package ZenteVan;

class TransformConfig extends BaseSettings implements TransformSettings {
  protected boolean preserveWhitespace;
  protected boolean normalizeLineEndings;
  protected boolean readFromProgressEvent;
  protected boolean strictMode;
  protected boolean writeToProgressEvent;
  protected boolean ignoreErrors;
  protected int logLevel;
  protected long fileOffset;
  protected int currentIndex;
  protected int recordCount;
  protected int nestingDepth;

  /**
   * Calling reset here means a new object starts with the same defaults as one that has just been
   * reset.
   */
  public TransformConfig(Object owner, Object config) {
    super(owner, config);
    try {
      reset();
    } catch (DriverException e) {
    }
  }

  @Override
  public void reset() {
    super.reset();

    preserveWhitespace = false;
    normalizeLineEndings = true;
    readFromProgressEvent = false;
    writeToProgressEvent = false;
    ignoreErrors = false;
    strictMode = false;
    logLevel = 1;
    fileOffset = 0L;
    currentIndex = 0;
    nestingDepth = (recordCount = 0);

    attachSettings(this);
  }

  public void emitText(String text) {
  }
  public void emitEvent(long offset, int index, int length, boolean[] flags) {
  }

  public boolean isPreserveWhitespace() {
    return preserveWhitespace;
  }

  public void setPreserveWhitespace(boolean value) {
    preserveWhitespace = value;
  }

  public boolean isNormalizeLineEndings() {
    return normalizeLineEndings;
  }

  public void setNormalizeLineEndings(boolean value) {
    normalizeLineEndings = value;
  }

  @Override
  public boolean isReadFromProgressEvent() {
    return readFromProgressEvent;
  }

  public void setReadFromProgressEvent(boolean value) {
    readFromProgressEvent = value;
  }

  @Override
  public boolean isWriteToProgressEvent() {
    return writeToProgressEvent;
  }

  public void setWriteToProgressEvent(boolean value) {
    writeToProgressEvent = value;
  }

  @Override
  public boolean isStrictMode() {
    return strictMode;
  }

  @Override
  public void setStrictMode(boolean value) {
    strictMode = value;
  }

  @Override
  public boolean isIgnoreErrors() {
    return ignoreErrors;
  }

  @Override
  public void setIgnoreErrors(boolean value) {
    ignoreErrors = value;
  }

  @Override
  public int getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(int value) {
    logLevel = value;
  }

  /**
   * Emits only when level is at or below logLevel: with the default of 1, levels 0 and 1 are
   * emitted and level 2 is dropped.
   */
  @Override
  public void emitTextIfLevel(String text, int level) {
    if (level <= logLevel) {
      emitText(text);
    }
  }

  /**
   * Stores error as the current index first, so emitEvent receives it together with the current
   * fileOffset.
   */
  @Override
  public void emitBlock(int error, int length, boolean[] isDone) {
    currentIndex = error;
    emitEvent(fileOffset, currentIndex, length, isDone);
  }

  @Override
  public void appendText(String text) {
    appendOutput(text);
  }

  @Override
  public String getContent() {
    return getOutput();
  }

  @Override
  public void setBody(String value) {
    setDocument(value);
  }

  private void emitTransform(String transformSpec, String fileName, String path,
      String document, ByteQueue streamQueue) {
    applyTransform(transformSpec, fileName, path, document, streamQueue);
  }

  public void applyTransform(String transformSpec, String fileName, String path,
      String document, ByteQueue streamQueue) {
    // short specs without markup are treated as references, anything else as inline content
    boolean simpleSpec = (textLength(transformSpec) < 256)
        && (indexOf(transformSpec, "<", 0) < 0);

    TransformOutput output = new TransformOutput();
    output.configure(fileName, path, preserveWhitespace,
        normalizeLineEndings, document);

    // Example: "report" (6 characters, no '<') goes to useReference, while "<t/>" or any spec of
    // 256 or more characters is used inline.
    if (simpleSpec) {
      output.useReference(transformSpec);
    } else {
      output.useInline(transformSpec, true);
    }

    // The result replaces whatever text streamQueue held; getProperty passes outputQueue here.
    streamQueue.setText(output.getResult());
  }

  /**
   * Splits TransformOptions on commas: entry 0 is the type, entry 1 the file name, entry 2 the
   * document, and further entries are ignored. For "T,f" the type is "T" and the file name "f",
   * and document keeps its previous text because only the first two queues are cleared.
   */
  private void parseTransformList(ByteQueue transformType, ByteQueue fileName,
      ByteQueue document) {
    TransformList values = new TransformList();

    transformType.clear();
    fileName.clear();

    split(transformOptions.getText(), ",", values);

    // An empty option list fails with error 602 before any queue is written.
    if (values.size() == 0) {
      throw new DriverException(602, "Transform type must not be empty");
    }

    transformType.setText(values.get(0));

    if (values.size() > 1) {
      fileName.setText(values.get(1));
    }

    if (values.size() > 2) {
      document.setText(values.get(2));
    }
  }

  @Override
  protected String getProperty(Attribute attr) throws DriverException {
    // Only a Transform attribute that carries a value runs a transform; a bare Transform falls
    // through the checks below to the superclass.
    if (attr.nameIs("Transform") && !attr.isBare()) {
      ByteQueue transformType = new ByteQueue();
      ByteQueue fileName = new ByteQueue();
      ByteQueue document = new ByteQueue();

      parseTransformList(transformType, fileName,
          document);

      // This check also fails when the list has entries but its first entry is empty.
      if (transformType.length() == 0) {
        throw new DriverException(602, "Transform type must not be empty");
      }

      normalizeType(transformType.getText(),
          transformType);

      emitTransform(attr.getValue(), transformType.getText(),
          fileName.getText(), document.getText(), outputQueue);

      return outputQueue.getText();
    }if (attr.nameIs("TransformOptions")) {
      if (attr.isBare()) {
        return transformOptions.getText();
      }

      transformOptions.setText(attr.getValue());
      return "";
    }if (attr.nameIs("LogLevel")) {
      if (attr.isBare()) {
        return "" + getLogLevel();
      }
      // Setter branches fall through to the final return "", while TransformOptions returns "" on
      // its own.
      setLogLevel(attr.getInt());
    } else if (attr.nameIs("PreserveWhitespace")) {
      if (attr.isBare()) {
        return "" + isPreserveWhitespace();
      }
      setPreserveWhitespace(attr.getBoolean());
    } else if (attr.nameIs("NormalizeLineEndings")) {
      if (attr.isBare()) {
        return "" + isNormalizeLineEndings();
      }
      setNormalizeLineEndings(attr.getBoolean());
    } else if (attr.nameIs("ReadFromProgressEvent")) {
      if (attr.isBare()) {
        return "" + isReadFromProgressEvent();
      }
      setReadFromProgressEvent(attr.getBoolean());
    } else if (attr.nameIs("WriteToProgressEvent")) {
      if (attr.isBare()) {
        return "" + isWriteToProgressEvent();
      }
      setWriteToProgressEvent(attr.getBoolean());
    } else {
      return super.getProperty(attr);
    }
    return "";
  }
}
