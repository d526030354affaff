/*
 * Defines a protocol buffer message with one string field, value, numbered 1, plus its Builder,
 * default instance and parser, and takes its descriptor and accessor table from AppendRowsProto.
 * Parsing goes through PARSER, which runs the stream constructor, and Builder.buildPartial copies
 * the builder's field into a new instance. The field is held as either a String or a UTF-8
 * ByteString and converted on demand, caching the converted form. Serialized size and hash code
 * are memoized after their first computation.
 */
package ZenteVan;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class TextMessage extends GeneratedMessageV3
    implements
    TextMessageOrBuilder {
  // Use TextMessage.newBuilder() to construct.
  private TextMessage(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Starts value_ as an empty string, used by the default instance and as the starting point for
   * stream parsing.
   */
  private TextMessage() {
    value_ = "";
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }

  private TextMessage(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Runs the default constructor first so a stream without field 1 leaves value as the empty
    // string.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at end of input, which ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tag 10 is field 1 with the length-delimited wire type, (1<<3)|2; readStringRequireUtf8
          // rejects bytes that are not valid UTF-8.
          case 10: {
            Object s = input.readStringRequireUtf8();

            // A repeated field 1 overwrites any earlier one, so the last occurrence wins.
            value_ = s;
            break;
          }
          default: {
            // Other fields are kept in unknownFields so writeTo emits them again; a false return
            // ends parsing.
            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
              done = true; // was an endgroup tag
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaching the partly filled message lets Builder.mergeFrom keep whatever was read before
      // the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs on failure as well, so an unfinished message still carries the unknown fields read so
      // far.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return AppendRowsProto.textMessageDescriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return AppendRowsProto.textMessageFieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TextMessage.class, TextMessage.Builder.class);
  }

  /**
   * Holds either a String or a ByteString; the getters swap it to the form last requested.
   */
  private volatile Object value_;
  /**
   * <code>string value = 1;</code>
   * @return The value.
   */
  public String getValue() {
    Object ref = value_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      // Caching the decoded String means later calls skip the UTF-8 conversion.
      value_ = s;
      return s;
    }
  }
  /**
   * <code>string value = 1;</code>
   * @return The bytes for value.
   */
  public ByteString
      getValueBytes() {
    Object ref = value_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8((String) ref);
      // Caching the bytes serves writeTo and getSerializedSize, which both call this before
      // writing or sizing.
      value_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * -1 means not yet checked; this class only ever sets 1, so isInitialized always returns true.
   */
  private byte initialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = this.initialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }

    this.initialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    // An empty value is left out of the output entirely, so it costs no bytes.
    if (!getValueBytes().isEmpty()) {
      GeneratedMessageV3.writeString(output, 1, value_);
    }
    this.unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first computation stores the result.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (!getValueBytes().isEmpty()) {
      size += GeneratedMessageV3.computeStringSize(1, value_);
    }
    size += this.unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TextMessage)) {
      // Objects of another type are compared by the superclass implementation.
      return super.equals(obj);
    }
    TextMessage other = (TextMessage) obj;

    if (!(1 != 0)) return false;
    if (!getValue()
        .equals(other.getValue())) return false;
    if (!this.unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks the hash as not yet computed, so a hash that happens to equal zero is recomputed
    // on every call.
    if (this.memoizedHashCode != 0) {
      return this.memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getValue().hashCode();
    hash = (29 * hash) + this.unknownFields.hashCode();
    this.memoizedHashCode = hash;
    return hash;
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance yields a fresh empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(TextMessage prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFromMessage(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFromMessage(this);
  }

  @Override
  protected Builder newBuilderForType(
      GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }

  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      TextMessageOrBuilder {
    private Object value_ = "";

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AppendRowsProto.textMessageFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TextMessage.class, Builder.class);
    }

    private Builder() {

      maybeForceBuilderInitialization();
    }

    private Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);

      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (TextMessage.alwaysUseFieldBuilders) {
      }
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return AppendRowsProto.textMessageDescriptor;
    }

    @Override
    public TextMessage getDefaultInstanceForType() {
      return TextMessage.getDefaultInstance();
    }

    @Override
    public TextMessage build() {
      TextMessage result = buildPartial();
      // isInitialized always returns true, so this check never throws here.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TextMessage buildPartial() {
      TextMessage result = new TextMessage(this);
      // The builder's current representation, String or ByteString, is shared with the new message
      // as is.
      result.value_ = value_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }

    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }

    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof TextMessage) {
        return mergeFromMessage((TextMessage)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFromMessage(TextMessage other) {
      // Merging the default instance is a no-op, checked by identity.
      if (other == TextMessage.getDefaultInstance()) return this;
      // An empty value in other does not overwrite this builder's value, while a non-empty one
      // replaces it.
      if (!other.getValue().isEmpty()) {
        value_ = other.value_;
        onChanged();
      }
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      TextMessage parsedMessage = null;
      try {
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Recovers the partly parsed message so the finally block can merge it before the
        // exception is rethrown.
        parsedMessage = (TextMessage) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        // Merging in finally keeps fields read before a failure.
        if (parsedMessage != null) {
          mergeFromMessage(parsedMessage);
        }
      }
      return this;
    }

    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  private static final TextMessage DEFAULT_INSTANCE;
  static {
    // Created in the static initializer, before PARSER, so newBuilder and getDefaultInstance can
    // use it.
    DEFAULT_INSTANCE = new TextMessage();
  }

  public static TextMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<TextMessage>
      PARSER = new AbstractParser<TextMessage>() {
    @Override
    public TextMessage parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException 
    {
      // Each parse builds a new message through the stream constructor.
      return new TextMessage(input, extensionRegistry);
    }
  };

  public static Parser<TextMessage> parser() {
    return PARSER;
  }

  @Override
  public Parser<TextMessage> getParserForType() {
    return PARSER;
  }

  @Override
  public TextMessage getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
