/*
 * Protocol Buffers message with two scalar fields: a UTF-8 string as field 1 and a 64-bit integer
 * as field 2. PARSER reads bytes through the stream constructor, which consumes tags until input
 * ends and keeps unrecognised fields in unknownFields. The nested Builder collects values, and
 * buildPartial copies them into a new instance. The string is stored as either a String or a
 * ByteString, converted on access and cached back in the converted form. Fields at their default
 * value are skipped on write and on merge, and both serialized size and hash code are computed
 * once and memoized.
 */
package ZenteVan;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

@SuppressWarnings("unchecked")
public final class RecordMessage2 extends GeneratedMessageV3 implements RecordMessage2OrBuilder {

  // holds either a String or a ByteString
  private volatile java.lang.Object text;

  /**
   * Field 2. Zero is the default and is never written.
   */
  private long count;

  /**
   * -1 means not yet checked, 1 means initialized, 0 means not.
   */
  private byte memoizedIsInitialized = -1;

  private static final RecordMessage2 DEFAULT_INSTANCE;

  static {
    // Empty instance that newBuilder and toBuilder compare against by identity.
    DEFAULT_INSTANCE = new RecordMessage2();
  }

  /**
   * Parses partially, with no initialization check. Errors carry the half-read message for callers
   * to inspect.
   */
  private static final Parser<RecordMessage2> PARSER =
    new AbstractParser<RecordMessage2>() {
      @Override
      public RecordMessage2 parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return new RecordMessage2(input, extensionRegistry);
      }
    };

  // Use RecordMessage2.newBuilder() to construct.
  private RecordMessage2(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }

  private RecordMessage2() {
    text = "";
    count = 0L;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return unknownFields;
  }

  /**
   * Tag 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2. Tag 16 is field 2 as a
   * varint: (2 << 3) | 0. Tag 0 marks end of input. Other tags are kept as unknown fields, and a
   * false return from parseUnknownField ends the loop.
   */
  private RecordMessage2(
    CodedInputStream input,
    ExtensionRegistryLite extensionRegistry)
    throws InvalidProtocolBufferException {
    this();
    // Callers must pass a registry, even an empty one.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
      UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10: {

            // readStringRequireUtf8 rejects bytes that are not valid UTF-8.
            text = input.readStringRequireUtf8();
            break;
          }
          case 16: {

            count = input.readInt64();
            break;
          }
          default: {
            if (!parseUnknownField(
              input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
        e).setUnfinishedMessage(this);
    } finally {
      // Runs on both success and failure, so an unfinished message attached to an exception still
      // holds the fields read so far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  public static final Descriptors.Descriptor
  getDescriptor() {
    return ProtoValueProto.readRowsType;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
  internalGetFieldAccessorTable() {
    return ProtoValueProto.readRowsFields
     .ensureFieldAccessorsInitialized(
        RecordMessage2.class, Builder.class);
  }

  /**
   * A ByteString is decoded once and replaced by the String, so later calls skip the decoding. The
   * field is volatile so the swap is published across threads.
   */
  public String getText() {
    java.lang.Object ref = text;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs =
        (ByteString) ref;
      String s = bs.toStringUtf8();
      text = s;
      return s;
    }
  }

  /**
   * The reverse of getText: encodes the String once and caches the ByteString in its place.
   */
  public ByteString
  getTextBytes() {
    java.lang.Object ref = text;
    if (ref instanceof String) {
      ByteString b =
        ByteString.copyFromUtf8(
          (String) ref);
      text = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public long getCount() {
    return count;
  }

  /**
   * The message has no required fields, so the first call records 1 and returns true.
   */
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
    throws IOException {
    // Empty text and zero count are omitted. Unknown fields are written after the known ones.
    if (!getTextBytes().isEmpty()) {
      writeString(output, 1, text);
    }
    if (count != 0L) {
      output.writeInt64(2, count);
    }
    unknownFields.writeTo(output);
  }

  /**
   * Example: text "ab" and count 5 take 1 tag byte, 1 length byte and 2 data bytes, plus 1 tag
   * byte and 1 varint byte, for 6 bytes before any unknown fields. -1 marks a size not yet
   * computed.
   */
  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (!getTextBytes().isEmpty()) {
      size += computeStringSize(1, text);
    }
    if (count != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, count);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Compares text as decoded strings, so a String and a ByteString with the same UTF-8 content are
   * equal. Objects of other types fall back to the superclass.
   */
  @Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof RecordMessage2)) {
      return super.equals(obj);
    }
    RecordMessage2 other = (RecordMessage2) obj;

    boolean result = true;
    result = result && getText()
     .equals(other.getText());

    result = result && (getCount() == other.getCount());

    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // Zero marks a hash not yet computed. The descriptor, field numbers, values and unknown fields
    // are mixed with fixed primes.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getText().hashCode();
    hash = (37 * hash) + 2;
    hash = (53 * hash) + Internal.hashLong(
      getCount());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  @Override
  public Builder newBuilderForType() {
    return newBuilder();
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * The default instance gets an empty builder; any other instance is copied in through mergeFrom.
   */
  @Override
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
     ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
    GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }

  public static RecordMessage2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public Parser<RecordMessage2> getParserForType() {
    return PARSER;
  }

  @Override
  public RecordMessage2 getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Mutable holder for the same two fields. Setters mark it changed, and build or buildPartial
   * produce the immutable message.
   */
  public static final class Builder extends
          GeneratedMessageV3.Builder<Builder>
          implements
          RecordMessage2OrBuilder {

    private java.lang.Object text = "";

    private long count;

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
    internalGetFieldAccessorTable() {
      return ProtoValueProto.readRowsFields
       .ensureFieldAccessorsInitialized(
          RecordMessage2.class, Builder.class);
    }

    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
      GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }

    /**
     * The message has no nested message fields, so there are no field builders to create.
     */
    private void maybeForceBuilderInitialization() {
      if (alwaysUseFieldBuilders) {
      }
    }

    @Override
    public Descriptors.Descriptor
    getDescriptorForType() {
      return ProtoValueProto.readRowsType;
    }

    @Override
    public RecordMessage2 getDefaultInstanceForType() {
      return RecordMessage2.getDefaultInstance();
    }

    @Override
    public RecordMessage2 build() {
      // isInitialized is always true here, so the exception is never thrown for this type.
      RecordMessage2 result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public RecordMessage2 buildPartial() {
      RecordMessage2 result = new RecordMessage2(this);
      // The stored String or ByteString reference is shared as is.
      result.text = text;
      result.count = count;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return (Builder) super.clone();
    }

    @Override
    public Builder setField(
      Descriptors.FieldDescriptor field,
      java.lang.Object value) {
      return (Builder) super.setField(field, value);
    }

    @Override
    public Builder addRepeatedField(
      Descriptors.FieldDescriptor field,
      java.lang.Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof RecordMessage2) {
        return mergeFrom((RecordMessage2) other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Only non-default values overwrite. Example: a builder holding text "a" and count 3, merged
     * with a message holding text "" and count 7, ends with text "a" and count 7. Unknown fields
     * are merged, not replaced.
     */
    public Builder mergeFrom(
      RecordMessage2 other) {
      if (other == RecordMessage2
       .getDefaultInstance()) {
        return this;
      }
      if (!other.getText().isEmpty()) {
        // Copies the stored form directly, avoiding another conversion.
        text = other.text;
        onChanged();
      }
      if (other.getCount() != 0L) {
        setCount(other.getCount());
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * When parsing fails partway, the finally block still merges the fields read so far before the
     * exception propagates.
     */
    @Override
    public Builder mergeFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
      RecordMessage2
        parsedMessage = null;
      try {
        parsedMessage = RecordMessage2
         .PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (RecordMessage2) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    public Builder setText(
      String value) {
      // Text cannot be null; clearing it means setting the empty string.
      if (value == null) {
        throw new NullPointerException();
      }

      text = value;
      onChanged();
      return this;
    }

    public Builder setCount(long value) {

      count = value;
      onChanged();
      return this;
    }

    @Override
    public final Builder setUnknownFields(
      final UnknownFieldSet unknownFields) {
      return (Builder) super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
      final UnknownFieldSet unknownFields) {
      return (Builder) super.mergeUnknownFields(unknownFields);
    }
  }
}
