/*
 * A protobuf message with two fields: bytes payload (field 1) and int64 timestamp (field 2). The
 * parsing constructor, reached through PARSER, reads tags from a CodedInputStream and keeps
 * unrecognised fields in unknownFields. Builder holds the field values until buildPartial copies
 * them into a new message. The fields are immutable once built, and default values (an empty
 * payload, a zero timestamp) are never written on the wire.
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

public final class TokenMessage extends GeneratedMessageV3 implements TokenMessageOrBuilder {
  
  /**
   * Used by buildPartial, which copies the builder's fields into the result afterwards.
   */
  private TokenMessage(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Sets the defaults used by DEFAULT_INSTANCE and as the starting point of parsing.
   */
  private TokenMessage() {
    this.payload = ByteString.EMPTY;
    this.timestamp_ = 0L;
  }
  
  public final UnknownFieldSet getUnknownFields() {
    return this.unknownFields;
  }
  /**
   * Reads until tag 0, the end of input. Tag 10 is field 1 with the length-delimited wire type
   * ((1<<3)|2), and tag 16 is field 2 as a varint ((2<<3)|0). A repeated field overwrites the
   * earlier value. Other tags go to parseUnknownField, and a false return stops reading.
   * extensionRegistry must not be null.
   */
  private TokenMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this();
    if (extensionRegistry == null)
      throw new NullPointerException(); 
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag;
        switch (tag = input.readTag()) {
          case 0:
            done = true;
            continue;
          case 10:
            this.payload = input.readBytes();
            continue;
          case 16:
            this.timestamp_ = input.readInt64();
            continue;
        } 
        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag))
          done = true; 
      } 
    } catch (InvalidProtocolBufferException e) {
      // The partly read message is attached, so callers can recover what was parsed before the
      // error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
    } finally {
      // Runs on failure too, so unknownFields is always set on the message handed back.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    } 
  }
  
  public static final Descriptors.Descriptor getDescriptor() {
    return AppendRowsProto.tokenMessageDescriptor;
  }
  
  protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
    return AppendRowsProto.tokenMessageFieldAccessorTable.ensureFieldAccessorsInitialized(TokenMessage.class, Builder.class);
  }
  
  private ByteString payload;
  
  public ByteString getPayload() {
    return this.payload;
  }
  
  private long timestamp_;
  
  public long getTimestamp() {
    return this.timestamp_;
  }
  
  /**
   * -1 means not yet computed. There are no required fields, so the answer is true.
   */
  private byte memoizedIsInitialized = -1;
  
  public final boolean isInitialized() {
    byte isInitialized = this.memoizedIsInitialized;
    if (isInitialized == 1)
      return true; 
    if (isInitialized == 0)
      return false; 
    this.memoizedIsInitialized = 1;
    return true;
  }
  
  /**
   * Fields at their defaults are skipped, and unknown fields are written last.
   */
  public void writeTo(CodedOutputStream output) throws IOException {
    if (!this.payload.isEmpty())
      output.writeBytes(1, this.payload); 
    if (this.timestamp_ != 0L)
      output.writeInt64(2, this.timestamp_); 
    this.unknownFields.writeTo(output);
  }
  
  /**
   * -1 means not yet computed. Example: a 3-byte payload costs 1 tag + 1 length + 3 = 5, timestamp
   * 1 costs 1 + 1 = 2, so the size is 7 plus any unknown fields.
   */
  public int getSerializedSize() {
    int size = this.memoizedSize;
    if (size != -1)
      return size; 
    size = 0;
    if (!this.payload.isEmpty())
      size += CodedOutputStream.computeBytesSize(1, this.payload); 
    if (this.timestamp_ != 0L)
      size += CodedOutputStream.computeInt64Size(2, this.timestamp_); 
    size += this.unknownFields.getSerializedSize();
    this.memoizedSize = size;
    return size;
  }
  
  /**
   * Non-TokenMessage objects fall back to super.equals. Otherwise the payload, timestamp and
   * unknown fields must all match.
   */
  public boolean equals(Object obj) {
    if (obj == this)
      return true; 
    if (!(obj instanceof TokenMessage))
      return super.equals(obj); 
    TokenMessage other = (TokenMessage)obj;
    boolean result = true;
    result = result && 
      getPayload().equals(other.getPayload());
    result = result && (getTimestamp() == other
      .getTimestamp());
    result = result && this.unknownFields.equals(other.unknownFields);
    return result;
  }
  
  /**
   * Cached in memoizedHashCode. A computed hash of 0 is not distinguished from not computed, so it
   * is recomputed on each call.
   */
  public int hashCode() {
    if (this.memoizedHashCode != 0)
      return this.memoizedHashCode; 
    int hash = 41;
    hash = 19 * hash + getDescriptor().hashCode();
    hash = 37 * hash + 1;
    hash = 53 * hash + getPayload().hashCode();
    hash = 37 * hash + 2;
    hash = 53 * hash + Internal.hashLong(
        getTimestamp());
    hash = 29 * hash + this.unknownFields.hashCode();
    this.memoizedHashCode = hash;
    return hash;
  }
  
  public Builder newBuilderForType() {
    return newBuilder();
  }
  
  /**
   * The default instance yields a fresh empty builder; any other message is copied in through
   * mergeFrom.
   */
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
  }
  
  public static Builder newBuilder(TokenMessage prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  protected Builder newBuilderForParent(GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TokenMessageOrBuilder {
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return AppendRowsProto.tokenMessageFieldAccessorTable
        .ensureFieldAccessorsInitialized(TokenMessage.class, Builder.class);
    }
    
    private Builder() {
      maybeForceBuilderInitialization();
    }
    
    private Builder(GeneratedMessageV3.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (alwaysUseFieldBuilders);
    }

    
    private ByteString payload = ByteString.EMPTY;
    
    private long timestamp_;
    
    public Descriptors.Descriptor getDescriptorForType() {
      return AppendRowsProto.tokenMessageDescriptor;
    }
    
    public TokenMessage getDefaultInstanceForType() {
      return TokenMessage.getDefaultInstance();
    }
    
    /**
     * isInitialized is always true here, so build never throws for missing fields.
     */
    public TokenMessage build() {
      TokenMessage result = buildPartial();
      if (!result.isInitialized())
        throw newUninitializedMessageException(result); 
      return result;
    }
    
    public TokenMessage buildPartial() {
      TokenMessage result = new TokenMessage(this);
      result.payload = this.payload;
      result.timestamp_ = this.timestamp_;
      onBuilt();
      return result;
    }
    
    public Builder cloneBuilder() {
      return (Builder)super.clone();
    }
    
    public Builder setField(Descriptors.FieldDescriptor field, Object value) {
      return (Builder)super.setField(field, value);
    }
    
    public Builder clearField(Descriptors.FieldDescriptor field, Object value) {
      return (Builder)super.addRepeatedField(field, value);
    }
    
    public Builder mergeFrom(Message other) {
      if (other instanceof TokenMessage)
        return mergeFrom((TokenMessage)other); 
      super.mergeFrom(other);
      return this;
    }
    
    /**
     * Values at their defaults in other do not overwrite the builder. The payload is compared by
     * reference with ByteString.EMPTY, so only that instance counts as unset.
     */
    public Builder mergeFrom(TokenMessage other) {
      if (other == TokenMessage.getDefaultInstance())
        return this; 
      if (other.getPayload() != ByteString.EMPTY)
        setPayload(other.getPayload()); 
      if (other.getTimestamp() != 0L)
        setTimestamp(other
            .getTimestamp()); 
      mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }
    
    public final boolean isInitialized() {
      return true;
    }
    
    /**
     * On a parse error, the partly read message is still merged in the finally block before the
     * IOException is rethrown.
     */
    public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      TokenMessage parsedMessage = null;
      try {
        parsedMessage = (TokenMessage)TokenMessage.PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (TokenMessage)e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null)
          mergeFrom(parsedMessage); 
      } 
      return this;
    }
  
    /**
     * A null payload is rejected; ByteString.EMPTY stands for no payload.
     */
    public Builder setPayload(ByteString value) {
      if (value == null)
        throw new NullPointerException(); 
      this.payload = value;
      onChanged();
      return this;
    }
    
  
    public Builder setTimestamp(long value) {
      this.timestamp_ = value;
      onChanged();
      return this;
    }
    
    public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
      return (Builder)super.setUnknownFields(unknownFields);
    }
    
    public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
      return (Builder)super.mergeUnknownFields(unknownFields);
    }
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    
    public Builder clone() {
      return cloneBuilder();
    }
  }
  
  /**
   * A shared, immutable instance that newBuilder and getDefaultInstance start from.
   */
  private static final TokenMessage DEFAULT_INSTANCE = new TokenMessage();
  
  public static TokenMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public TokenMessage getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  
  /**
   * Each parse builds a new message through the parsing constructor.
   */
  private static final Parser<TokenMessage> PARSER = new AbstractParser<TokenMessage>()
    {
      public TokenMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return new TokenMessage(input, extensionRegistry);
      }
      
    };
  
  public static Parser<TokenMessage> parser() {
    return PARSER;
  }
  
  public Parser<TokenMessage> getParserForType() {
    return PARSER;
  }
  
  protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
    return newBuilderForParent(parent);
  }
  
  
  
  
  
}
