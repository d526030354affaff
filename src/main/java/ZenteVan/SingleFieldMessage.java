package ZenteVan;

import java.io.IOException;

public final class SingleFieldMessage extends MessageBase implements SingleFieldMessageOrBuilder {
  private ImmutableBytes data;

  // Use SingleFieldMessage.newBuilder() to construct.
  private SingleFieldMessage(MessageBase.Builder<?> builder) {
    super(builder);
  }
  private SingleFieldMessage() {
    data = ImmutableBytes.EMPTY;
  }

  @Override
  public final UnknownFieldStore getUnknownFields() { return unknownFields; }

  private SingleFieldMessage(
      InputReader input,
      ExtensionLookup extensionRegistry)
      throws InvalidMessageException {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    UnknownFieldStore.Builder unknownFieldsBuilder =
        UnknownFieldStore.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10:
            data = input.readBytes();
            break;
          default: {
            if (!parseUnknownField(input, unknownFieldsBuilder,
                                     extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidMessageException e) {
      throw e.withPartial(this);
    } catch (IOException e) {
      throw new InvalidMessageException(
          e).withPartial(this);
    } finally {
      unknownFields = unknownFieldsBuilder.build();
      finishParsing();
    }
  }
  public static final DescriptorModel.MessageDescriptor
      getDescriptor() {
    return CreateWriteStreamProto.descriptor;
  }

  @Override
  protected MessageBase.FieldAccessor getFieldAccessor() {
    return CreateWriteStreamProto.fieldAccessors
        .ensureInitialized(SingleFieldMessage.class, Builder.class);
  }

  public ImmutableBytes getData() {
    return data;
  }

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
    if (!data.isEmpty()) {
      output.writeBytes(1, data);
    }
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSize;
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
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getData().hashCode();
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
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
      MessageBase.Parent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }

  @Override
  protected FullMessage.Builder newFullBuilder(MessageBase.Parent parent) {
    return newBuilderWithParent(parent);
  }

  @Override
  public FullMessage.Builder toFullBuilder() {
    return toBuilder();
  }

  @Override
  public FullMessage.Builder newFullBuilderForType() {
    return newBuilderForType();
  }

  @Override
  public CompactMessage.Builder toCompactBuilder() {
    return toBuilder();
  }

  @Override
  public CompactMessage getCompactDefaultInstance() {
    return getDefaultInstanceForType();
  }

  @Override
  public FullMessage getFullDefaultInstance() {
    return getDefaultInstanceForType();
  }

  public static final class Builder extends
      MessageBase.Builder
      implements SingleFieldMessageOrBuilder {
    private ImmutableBytes data = ImmutableBytes.EMPTY;

    @Override
    protected MessageBase.FieldAccessor getFieldAccessor() {
      return CreateWriteStreamProto.fieldAccessors
          .ensureInitialized(SingleFieldMessage.class, Builder.class);
    }

    private Builder() {
      initFieldBuilders();
    }
    private Builder(
        MessageBase.Parent parent) {
      super(parent);
      initFieldBuilders();
    }
    private void initFieldBuilders() {
      // no nested field builders to create
      if (SingleFieldMessage.forceFieldBuilders) {
      }
    }

    @Override
    public DescriptorModel.MessageDescriptor getDescriptorForType() {
      return CreateWriteStreamProto.descriptor;
    }

    public SingleFieldMessage defaultInstance() {
      return SingleFieldMessage.getDefaultInstance();
    }

    public SingleFieldMessage build() {
      SingleFieldMessage result = buildPartial();
      if (!result.isInitialized()) {
        throw notInitialized(result);
      }
      return result;
    }

    public SingleFieldMessage buildPartial() {
      SingleFieldMessage result = new SingleFieldMessage(this);
      result.data = this.data;
      onBuilt();
      return result;
    }

    public Builder duplicate() {
      return (Builder) super.cloneBase();
    }
    public Builder setField(
        DescriptorModel.FieldDescriptor field,
        Object value) {
      return (Builder) super.setBaseField(field, value);
    }
    public Builder addRepeatedField(
        DescriptorModel.FieldDescriptor field,
        Object value) {
      return (Builder) super.addBaseRepeatedField(field, value);
    }
    public Builder mergeFrom(FullMessage other) {
      if (other instanceof SingleFieldMessage) {
        return mergeFrom((SingleFieldMessage)other);
      } else {
        super.mergeSkeletonMessage(other);
        return this;
      }
    }

    public Builder mergeFrom(SingleFieldMessage other) {
      if (other == SingleFieldMessage.getDefaultInstance()) return this;
      if (other.getData() != ImmutableBytes.EMPTY) {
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
        InputReader input,
        ExtensionLookup extensionRegistry)
        throws IOException {
      SingleFieldMessage parsedMessage = null;
      try {
        parsedMessage = (SingleFieldMessage) PARSER.parsePartial(input, extensionRegistry);
      } catch (InvalidMessageException e) {
        parsedMessage = (SingleFieldMessage) e.getPartial();
        throw e.toIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    public Builder setData(
        ImmutableBytes value) {
      if (value == null) {
          throw new NullPointerException();
      }
      this.data = value;
      onChanged();
      return this;
    }

    public final Builder setUnknownFields(
        final UnknownFieldStore unknownFields) {
      return (Builder) super.replaceUnknownFields(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final UnknownFieldStore unknownFields) {
      return (Builder) super.mergeBaseUnknownFields(unknownFields);
    }

    @Override
    public MessageBase.Builder mergeBaseUnknownFields(UnknownFieldStore unknownFields) {
      return mergeUnknownFields(unknownFields);
    }

    @Override
    public MessageBase.Builder setBaseUnknownFields(UnknownFieldStore unknownFields) {
      return setUnknownFields(unknownFields);
    }

    @Override
    public MessageBase.Builder addBaseRepeatedField(DescriptorModel.FieldDescriptor field, Object value) {
      return addRepeatedField(field, value);
    }

    @Override
    public MessageBase.Builder setBaseField(DescriptorModel.FieldDescriptor field, Object value) {
      return setField(field, value);
    }

    @Override
    public MessageBase.Builder cloneBase() {
      return duplicate();
    }

    @Override
    public MessageSkeleton.Builder mergeSkeletonUnknownFields(UnknownFieldStore unknownFields) {
      return mergeUnknownFields(unknownFields);
    }

    @Override
    public MessageSkeleton.Builder mergeSkeletonInput(InputReader input, ExtensionLookup extensionRegistry) throws IOException {
      return mergeFrom(input, extensionRegistry);
    }

    @Override
    public MessageSkeleton.Builder mergeSkeletonMessage(FullMessage other) {
      return mergeFrom(other);
    }

    @Override
    public MessageSkeleton.Builder duplicateSkeleton() {
      return duplicate();
    }

    @Override
    public FullMessage.Builder setFullUnknownFields(UnknownFieldStore unknownFields) {
      return setUnknownFields(unknownFields);
    }

    @Override
    public FullMessage.Builder addFullRepeatedField(DescriptorModel.FieldDescriptor field, Object value) {
      return addRepeatedField(field, value);
    }

    @Override
    public FullMessage.Builder setFullField(DescriptorModel.FieldDescriptor field, Object value) {
      return setField(field, value);
    }

    @Override
    public FullMessage.Builder mergeFullInput(InputReader input, ExtensionLookup extensionRegistry) throws IOException {
      return mergeFrom(input, extensionRegistry);
    }

    @Override
    public FullMessage buildFullPartial() {
      return buildPartial();
    }

    @Override
    public FullMessage buildFull() {
      return build();
    }

    @Override
    public FullMessage.Builder mergeFullMessage(FullMessage other) {
      return mergeFrom(other);
    }

    @Override
    public CompactMessage.Builder mergeCompactInput(InputReader input, ExtensionLookup extensionRegistry) throws IOException {
      return mergeFrom(input, extensionRegistry);
    }

    @Override
    public CompactMessage buildCompact() {
      return build();
    }

    @Override
    public CompactMessage getCompactDefaultInstance() {
      return defaultInstance();
    }

    @Override
    public FullMessage getFullDefaultInstance() {
      return defaultInstance();
    }

    @Override
    public LiteMessageSkeleton.Builder mergeLiteInput(InputReader input, ExtensionLookup extensionRegistry) throws IOException {
      return mergeFrom(input, extensionRegistry);
    }

    @Override
    public LiteMessageSkeleton.Builder duplicateLite() {
      return duplicate();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return duplicate();
    }
  }

  private static final SingleFieldMessage DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new SingleFieldMessage();
  }

  public static SingleFieldMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final MessageParser<SingleFieldMessage>
      PARSER = new ParserBase() {
    public SingleFieldMessage parseMessage(
        InputReader input,
        ExtensionLookup extensionRegistry)
        throws InvalidMessageException {
      return new SingleFieldMessage(input, extensionRegistry);
    }

    @Override
    public Object parsePartial(
        InputReader input,
        ExtensionLookup extensionRegistry)
        throws InvalidMessageException {
      return parseMessage(input, extensionRegistry);
    }
  };

  public static MessageParser<SingleFieldMessage> parser() {
    return PARSER;
  }

  @Override
  public MessageParser<SingleFieldMessage> getParserForType() {
    return PARSER;
  }

  public SingleFieldMessage getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
