/*
 * Protocol-buffer message that carries one bytes field, number 1, plus any unknown fields. The
 * parsing constructor fills it from a coded stream, and writeTo and getSerializedSize emit the
 * field only when it is non-empty. The nested Builder collects a value, and buildPartial copies it
 * into a new message. A shared empty DEFAULT_INSTANCE backs newBuilder and getDefaultInstance, and
 * PARSER wraps the parsing constructor for parser() and Builder.mergeFrom. The serialized size and
 * the hash code are memoized in inherited fields after their first computation.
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

public final class SingleFieldMessage extends GeneratedMessageV3 implements SingleFieldMessageOrBuilder {
  /**
   * Set to EMPTY by the no-argument constructor. A built message takes the builder's value
   * instead, and setData keeps that value non-null.
   */
  private ByteString data;

  // Use SingleFieldMessage.newBuilder() to construct.
  private SingleFieldMessage(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  private SingleFieldMessage() {
    data = ByteString.EMPTY;
  }

  @Override
  public final UnknownFieldSet getUnknownFields() { return unknownFields; }

  private SingleFieldMessage(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Runs the no-argument constructor first, so data stays empty when field 1 is absent from the
    // input.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFieldsBuilder =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // Tag 0 marks the end of input. Tag 10 is field 1 with the length-delimited wire type,
        // computed as (1 << 3) | 2.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10:
            // If field 1 occurs more than once, each occurrence overwrites the previous one, so
            // the last one wins.
            data = input.readBytes();
            break;
          default: {
            // Any other tag is stored in the unknown set. A false return, such as for an end-group
            // tag, ends the loop.
            if (!parseUnknownField(input, unknownFieldsBuilder,
                                     extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message, so Builder.mergeFrom can still merge whatever was read
      // before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on both success and failure, so even a partial message gets its unknown fields set.
      unknownFields = unknownFieldsBuilder.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return CreateWriteStreamProto.descriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return CreateWriteStreamProto.fieldAccessors
        .ensureFieldAccessorsInitialized(SingleFieldMessage.class, Builder.class);
  }

  public ByteString getData() {
    return data;
  }

  /**
   * Cache for isInitialized: -1 means not yet checked, 1 means true and 0 means false. There are
   * no required fields, so it only ever becomes 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // An empty value is not written at all, so an empty field and an unset field serialize the
    // same way.
    if (!data.isEmpty()) {
      output.writeBytes(1, data);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
    // -1 means not yet computed. For a 3-byte value the size is 1 tag byte, plus 1 length byte,
    // plus 3 data bytes, giving 5, plus the size of any unknown fields.
    if (size != -1) return size;

    size = 0;
    if (!data.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(1, data);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of other types fall back to the base equality. Two messages are equal only when both
    // their data and their unknown fields match.
    if (!(obj instanceof SingleFieldMessage)) {
      return super.equals(obj);
    }
    SingleFieldMessage other = (SingleFieldMessage) obj;

    boolean result = true;
    result = result && getData().equals(other.getData());
    result = result && unknownFields.equals(other.unknownFields);
    return result;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed, so a hash that itself comes out as 0 is recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // The 1 mixed in here is the field number. It is combined with the descriptor, the data and
    // the unknown fields using fixed multipliers.
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getData().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // New builders start from the default instance, for which toBuilder returns a fresh empty
    // Builder without merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilderFrom(SingleFieldMessage prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  protected Builder newBuilderWithParent(
      GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }

  @Override
  protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return newBuilderWithParent(parent);
  }

  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder>
      implements SingleFieldMessageOrBuilder {
    private ByteString data = ByteString.EMPTY;

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return CreateWriteStreamProto.fieldAccessors
          .ensureFieldAccessorsInitialized(SingleFieldMessage.class, Builder.class);
    }

    private Builder() {
      initFieldBuilders();
    }
    private Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      initFieldBuilders();
    }
    private void initFieldBuilders() {
      // no nested field builders to create
      if (SingleFieldMessage.alwaysUseFieldBuilders) {
      }
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
      return CreateWriteStreamProto.descriptor;
    }

    public SingleFieldMessage getDefaultInstanceForType() {
      return SingleFieldMessage.getDefaultInstance();
    }

    public SingleFieldMessage build() {
      SingleFieldMessage result = buildPartial();
      // This check passes every time, because isInitialized always returns true, so build returns
      // the same result as buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public SingleFieldMessage buildPartial() {
      SingleFieldMessage result = new SingleFieldMessage(this);
      // The built message shares the builder's ByteString. Because ByteString is immutable, later
      // setData calls on the builder leave the built message unchanged.
      result.data = this.data;
      onBuilt();
      return result;
    }

    public Builder duplicate() {
      return (Builder) super.clone();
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
      if (other instanceof SingleFieldMessage) {
        return mergeFrom((SingleFieldMessage)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SingleFieldMessage other) {
      // Merging the default instance changes nothing and skips onChanged.
      if (other == SingleFieldMessage.getDefaultInstance()) return this;
      // Only a value that is not the shared EMPTY instance overwrites the builder's data. Unknown
      // fields are merged in either case.
      if (other.getData() != ByteString.EMPTY) {
        setData(other.getData());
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
        throws IOException {
      SingleFieldMessage parsedMessage = null;
      try {
        // On a parse error, the finally block still merges the partial message before the
        // unwrapped IOException propagates.
        parsedMessage = (SingleFieldMessage) PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (SingleFieldMessage) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    public Builder setData(
        ByteString value) {
      // Rejecting null here ensures a built message never holds null data.
      if (value == null) {
          throw new NullPointerException();
      }
      this.data = value;
      onChanged();
      return this;
    }

    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.setUnknownFields(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.mergeUnknownFields(unknownFields);
    }

    @Override
    public Builder clone() {
      return duplicate();
    }
  }

  /**
   * Created once in the static initializer through the no-argument constructor, so its data is
   * EMPTY.
   */
  private static final SingleFieldMessage DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new SingleFieldMessage();
  }

  public static SingleFieldMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<SingleFieldMessage>
      PARSER = new AbstractParser<SingleFieldMessage>() {
    public SingleFieldMessage parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new SingleFieldMessage(input, extensionRegistry);
    }

  };

  public static Parser<SingleFieldMessage> parser() {
    return PARSER;
  }

  @Override
  public Parser<SingleFieldMessage> getParserForType() {
    return PARSER;
  }

  public SingleFieldMessage getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
