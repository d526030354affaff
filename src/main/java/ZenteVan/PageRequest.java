/*
 * Holds a single int32 page size as an immutable protobuf message, with a mutable Builder and a
 * parser for the wire form. Bytes come in through PARSER, which runs the stream-reading
 * constructor. Values come in through Builder setters and merges, and buildPartial copies the
 * builder's field into a new message. Serialization writes field 1 only when it is non-zero and
 * then appends any unknown fields kept from parsing, so unrecognized data round-trips. Size and
 * hash code are cached in inherited fields after their first computation, which holds because a
 * built message is never changed.
 */
package ZenteVan;

import com.google.protobuf.AbstractParser;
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

public final class PageRequest extends
    GeneratedMessageV3 implements
    PageRequestOrBuilder {
  // Use PageRequest.newBuilder() to construct.
  private PageRequest(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for DEFAULT_INSTANCE and as the first step of parsing, so both start from a page size of
   * zero.
   */
  private PageRequest() {
    pageSize_ = 0;
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private PageRequest(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // readTag returns 0 at end of input, which ends the loop; tag 8 is field number 1 with
        // varint wire type (1 << 3 | 0).
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 8: {
            pageSize_ = input.readInt32();
            break;
          }
          // Fields this type does not know are kept in unknownFields; a false return, such as on
          // an end-group tag, stops parsing.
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
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs even on failure, so the unfinished message attached to the exception still has its
      // unknown fields set.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    return StorageProto.pageRequestDescriptor;
  }

  @Override
  protected GeneratedMessageV3.FieldAccessorTable
      internalGetFieldAccessorTable() {
    return StorageProto.pageRequestFieldAccessorTable
        .ensureFieldAccessorsInitialized(
            PageRequest.class, PageRequest.Builder.class);
  }

  private int pageSize_;
  /**
   * @return The pageSize.
   */
  public int getPageSize() {
    return pageSize_;
  }

  /**
   * Cache for isInitialized: -1 means not yet computed, 1 means initialized; with only a scalar
   * field there is nothing required, so the check ends true.
   */
  private byte memoizedIsInitialized = -1;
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
    // Zero is the default and is not written, so a message with page size 0 and no unknown fields
    // serializes to zero bytes.
    if (pageSize_ != 0) {
      output.writeInt32(1, pageSize_);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is inherited and starts at -1; caching is sound since the message cannot change
    // after it is built.
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (pageSize_ != 0) {
      // Example: page size 5 costs one tag byte plus one varint byte, 2 bytes in all; a negative
      // value is sign-extended to a 10-byte varint, 11 bytes in all.
      size += CodedOutputStream
        .computeInt32Size(1, pageSize_);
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
    if (!(obj instanceof PageRequest)) {
      // Objects of any other type are left to the inherited comparison.
      return super.equals(obj);
    }
    PageRequest other = (PageRequest) obj;

    if (!(getPageSize()
        == other.getPageSize())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A computed hash of exactly 0 looks the same as "not cached" and is simply recomputed on each
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixes in the descriptor, then field number 1 and its value, then the unknown fields, each
    // step with its own prime multiplier.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getPageSize();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }


  /**
   * Shared empty message with page size 0; it is the base for newBuilder and the instance that
   * mergePageRequest skips.
   */
  private static final PageRequest
      DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new PageRequest();
  }

  public static PageRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public PageRequest
      getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  public Builder newBuilderForType() {
    return newBuilder();
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Returns a builder already holding the prototype's non-zero page size and its unknown fields.
   */
  public static Builder newBuilderFrom(PageRequest prototype) {
    return DEFAULT_INSTANCE
        .toBuilder()
        .mergePageRequest(prototype);
  }

  public Builder toBuilder() {
    // The default instance has nothing to copy, so a fresh builder is enough.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergePageRequest(this);
  }

  /**
   * Used when this message's builder is nested in another builder; onChanged then reports edits to
   * that parent.
   */
  protected Builder newBuilderWithParent(
      GeneratedMessageV3.BuilderParent parent) {
    return new Builder(parent);
  }

  // Bridges from the inherited signatures to the typed methods above.
  @Override
  protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return newBuilderWithParent(parent);
  }

  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      PageRequestOrBuilder {
    @Override
    protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return StorageProto.pageRequestFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              PageRequest.class, PageRequest.Builder.class);
    }

    private Builder() {
      initialize();
    }

    private Builder(
        GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      initialize();
    }
    private void initialize() {
      if (alwaysUseFieldBuilders) {
      }
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return StorageProto.pageRequestDescriptor;
    }

    public PageRequest
        getDefaultInstanceForType() {
      return PageRequest.getDefaultInstance();
    }

    /**
     * buildPartial does the copying; the initialization check here cannot fail since isInitialized
     * returns true for this type.
     */
    public PageRequest build() {
      PageRequest result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    public PageRequest buildPartial() {
      // The field is copied into a new message, so later changes to this builder do not affect the
      // result.
      PageRequest result = new PageRequest(this);
      result.pageSize_ = pageSize_;
      onBuilt();
      return result;
    }

    public Builder copy() {
      return (Builder) super.clone();
    }

    public Builder assignField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.setField(field, value);
    }
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return (Builder) super.addRepeatedField(field, value);
    }

    /**
     * A PageRequest takes the typed merge; any other message goes through the reflective merge in
     * the superclass.
     */
    public Builder mergeFromMessage(
        Message other) {
      if (other instanceof PageRequest) {
        return mergePageRequest((PageRequest) other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergePageRequest(final PageRequest other) {
      // Skipping the default instance saves work, since it has no set field and no unknown fields.
      if (other == PageRequest.getDefaultInstance()) return this;
      // Only a non-zero page size overwrites this builder's value, so a merge can never reset a
      // set page size to 0; setPageSize(0) does that.
      if (other.getPageSize() != 0) {
        setPageSize(other.getPageSize());
      }
      this.addUnknownFields(other.unknownFields);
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
      PageRequest parsedMessage = null;
      try {
        parsedMessage = (PageRequest) PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error the partly read message is still merged by the finally block, and then
        // the underlying IOException is rethrown.
        parsedMessage = (PageRequest) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergePageRequest(parsedMessage);
        }
      }
      return this;
    }

    private int pageSize_;
    /**
     * @param value The pageSize to set.
     * @return This builder for chaining.
     */
    public Builder setPageSize(int value) {

      // Any int is accepted, including 0 and negatives; onChanged reports the edit to a parent
      // builder if there is one.
      pageSize_ = value;
      onChanged();
      return this;
    }

    /**
     * Replaces the unknown fields entirely, whereas addUnknownFields merges into the existing set.
     */
    public final Builder replaceUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.setUnknownFields(unknownFields);
    }


    public final Builder addUnknownFields(
        final UnknownFieldSet unknownFields) {
      return (Builder) super.mergeUnknownFields(unknownFields);
    }

    // Bridges from the inherited signatures to the typed methods above.
    @Override
    public Builder clone() {
      return copy();
    }
    
  }

  /**
   * Each parse goes through the private stream constructor; parsePartialFrom skips the
   * initialization check, which would pass here anyway.
   */
  private static final Parser<PageRequest>
      PARSER = new AbstractParser<PageRequest>() {
    public PageRequest parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new PageRequest(input, extensionRegistry);
    }

  };

  public static Parser<PageRequest> parser() {
    return PARSER;
  }

  @Override
  public Parser<PageRequest> getParserForType() {
    return PARSER;
  }

}
