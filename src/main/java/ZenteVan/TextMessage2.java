/*
 * Protocol Buffers message with a single string field, text, numbered 1, plus its Builder and
 * parser. Parsing reads tags until tag 0, keeps UTF-8 text from tag 10 and stores any other field
 * as unknown; serialization writes the text only when it is non-empty, then the unknown fields.
 * The text is held as a String or a ByteString and converted on demand, with the converted form
 * cached. Descriptors and accessor tables come from BatchCommitProto, and a shared empty
 * defaultInstance backs newBuilder, toBuilder and getDefaultInstance.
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

public final class TextMessage2 extends GeneratedMessageV3
    implements TextMessage2OrBuilder {

  // Use TextMessage2.newBuilder() to construct.
  private TextMessage2(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private TextMessage2() {
    // Empty text is also what a parse yields when field 1 is absent.
    text_ = "";
  }

  @Override
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Parsing constructor, reached only through PARSER; it fills a fresh default-state instance from
   * the stream.
   */
  private TextMessage2(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    // A null registry is rejected before any bytes are read.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          // readTag returns 0 at the end of input, which ends the loop.
          case 0:
            done = true;
            break;
          default: {
            // Unrecognized tags are kept in unknownFields, so they are written back out by
            // writeTo; a false return ends the loop.
            if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          // 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2. Text that is not valid
          // UTF-8 throws.
          case 10: {
            text_ = input.readStringRequireUtf8();
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly parsed message is attached so that callers such as Builder.mergeFrom can still
      // merge what was read.
      throw e.setUnfinishedMessage(this);
    } catch (java.io.IOException e) {
      throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
    } finally {
      // Runs even on failure, so the unfinished message also gets its unknown fields.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return BatchCommitProto.textMessageDescriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return BatchCommitProto.textMessageFieldAccessorTable
        .ensureFieldAccessorsInitialized(TextMessage2.class, Builder.class);
  }

  /**
   * Holds either a String or its UTF-8 ByteString. The getters swap in the converted form, and
   * volatile makes that swap visible to other threads.
   */
  private volatile Object text_;
  public String getText() {
    Object ref = text_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // Decodes once and caches the String in place of the bytes.
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      text_ = s;
      return s;
    }
  }
  public ByteString
      getTextBytes() {
    Object ref = text_;
    if (ref instanceof String) {
      // Encodes once and caches the bytes; writeTo and getSerializedSize call this for their
      // emptiness check.
      ByteString b = 
          ByteString.copyFromUtf8((String) ref);
      text_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  /**
   * Tri-state cache: -1 not yet checked, 0 false, 1 true.
   */
  private byte initialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = initialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field can be missing, so the first check settles on true and caches it.
    initialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    if (!getTextBytes().isEmpty()) {
      // writeString takes text_ in either form, String or ByteString.
      GeneratedMessageV3.writeString(output, 1, text_);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1, so the size is computed on the first call and reused afterwards.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getTextBytes().isEmpty()) {
      // For text "abc": 1 tag byte + 1 length byte + 3 data bytes = 5.
      size += GeneratedMessageV3.computeStringSize(1, text_);
    }
    size += unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Anything that is not a TextMessage2 goes to the superclass comparison.
    if (!(obj instanceof TextMessage2)) {
      return super.equals(obj);
    }
    TextMessage2 other = (TextMessage2) obj;

    // Equal only when both the text and the unknown fields match.
    boolean result = true;
    result = result && getText()
        .equals(other.getText());
    result = result && unknownFields.equals(
        other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a hash that really comes out as 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, the field number 1, the text and the unknown fields, each with its
    // own multiplier.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getText().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public TextMessage2.Builder newBuilderForType() { return newBuilder(); }
  public static TextMessage2.Builder newBuilder() {
    return defaultInstance.toBuilder();
  }
  /**
   * The default instance gets a blank builder; any other instance is copied into a new one through
   * mergeFromMessage.
   */
  public TextMessage2.Builder toBuilder() { return this == defaultInstance
      ? new TextMessage2.Builder() : new TextMessage2.Builder().mergeFromMessage(this); }

  protected TextMessage2.Builder createBuilder(
      GeneratedMessageV3.BuilderParent parent) {
    TextMessage2.Builder builder = new TextMessage2.Builder(parent);
    return builder;
  }

  @Override
  protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return createBuilder(parent);
  }

  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder>
      implements TextMessage2OrBuilder {

    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return BatchCommitProto.textMessageFieldAccessorTable
          .ensureFieldAccessorsInitialized(TextMessage2.class, TextMessage2.Builder.class);
    }

    // Construct using TextMessage2.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // The branch is empty: there are no nested message fields that would need field builders.
      if (alwaysUseFieldBuilders) {
      }
    }
    public Builder cloneBuilder() {
      return (Builder) super.clone();
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return BatchCommitProto.textMessageDescriptor;
    }

    public TextMessage2 getDefaultInstanceForType() {
      return TextMessage2.getDefaultInstance();
    }

    public TextMessage2 build() {
      // buildPartial does not check anything; build adds the isInitialized check, which always
      // passes for this message.
      TextMessage2 result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public TextMessage2 buildPartial() {
      TextMessage2 result = new TextMessage2(this);
      // Copies only the builder's text reference into the new message.
      result.text_ = text_;
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return cloneBuilder();
    }
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }
    public Builder mergeFrom(Message other) {
      // A TextMessage2 uses the typed merge; any other Message goes to the reflective superclass
      // merge.
      if (other instanceof TextMessage2) {
        return mergeFromMessage((TextMessage2)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFromMessage(TextMessage2 other) {
      // Merging the default instance changes nothing. A non-empty text replaces the builder's,
      // while an empty one leaves it, so a merge cannot clear the text; unknown fields are merged
      // either way.
      if (other == TextMessage2.getDefaultInstance()) return this;
      if (!other.getText().isEmpty()) {
        text_ = other.text_;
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

    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      TextMessage2 parsedMessage = null;
      try {
        parsedMessage = (TextMessage2) PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On failure, the partly parsed message is still merged in the finally block before the
        // IOException inside the error, if there is one, is rethrown.
        parsedMessage = (TextMessage2) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFromMessage(parsedMessage);
        }
      }
      return this;
    }

    // String text = 1;
    private Object text_ = "";

    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.setUnknownFields(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.mergeUnknownFields(unknownFields);
    }

  }

  /**
   * Shared empty instance; toBuilder checks for it by identity to choose a blank builder.
   */
  private static final TextMessage2 defaultInstance = new TextMessage2();
  public static TextMessage2 getDefaultInstance() {
    return defaultInstance;
  }

  /**
   * Every parse goes through the parsing constructor; AbstractParser supplies the other parse
   * methods on top of this one.
   */
  private static final Parser<TextMessage2> PARSER = new AbstractParser<TextMessage2>() {
    public TextMessage2 parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new TextMessage2(input, extensionRegistry);
    }

  };
  public static Parser<TextMessage2> parser() { return PARSER; }
  @Override
  public Parser<TextMessage2> getParserForType() { return PARSER; }
  public TextMessage2 getDefaultInstanceForType() {
    return defaultInstance;
  }

}
