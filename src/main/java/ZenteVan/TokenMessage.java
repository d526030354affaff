package ZenteVan;

import java.io.IOException;

public final class TokenMessage extends uxb implements TokenMessageOrBuilder {
  
  private TokenMessage(uxb.a<?> builder) {
    super(builder);
  }
  private TokenMessage() {
    this.payload = hxb.a;
    this.timestamp_ = 0L;
  }
  
  public final wyb a() {
    return this.e_2;
  }
  private TokenMessage(ixb input, rxb extensionRegistry) throws wxb {
    this();
    if (extensionRegistry == null)
      throw new NullPointerException(); 
    int mutable_bitField0_ = 0;
    wyb.a unknownFields = wyb.a();
    try {
      boolean done = false;
      while (!done) {
        int tag;
        switch (tag = input.a()) {
          case 0:
            done = true;
            continue;
          case 10:
            this.payload = input.l();
            continue;
          case 16:
            this.timestamp_ = input.e();
            continue;
        } 
        if (!b(input, unknownFields, extensionRegistry, tag))
          done = true; 
      } 
    } catch (wxb e) {
      throw e.a(this);
    } catch (IOException e) {
      throw (new wxb(e)).a(this);
    } finally {
      this.e_2 = unknownFields.a();
      ag();
    } 
  }
  
  public static final lxb.a getDescriptor() {
    return AppendRowsProto.tokenMessageDescriptor;
  }
  
  protected uxb.f av_() {
    return AppendRowsProto.tokenMessageFieldAccessorTable.a(TokenMessage.class, Builder.class);
  }
  
  private hxb payload;
  
  public hxb getPayload() {
    return this.payload;
  }
  
  private long timestamp_;
  
  public long getTimestamp() {
    return this.timestamp_;
  }
  
  private byte memoizedIsInitialized = -1;
  
  public final boolean h() {
    byte isInitialized = this.memoizedIsInitialized;
    if (isInitialized == 1)
      return true; 
    if (isInitialized == 0)
      return false; 
    this.memoizedIsInitialized = 1;
    return true;
  }
  
  public void a(jxb output) throws IOException {
    if (!this.payload.c())
      output.a(1, this.payload); 
    if (this.timestamp_ != 0L)
      output.a(2, this.timestamp_); 
    this.e_2.a(output);
  }
  
  public int i() {
    int size = this.a_3;
    if (size != -1)
      return size; 
    size = 0;
    if (!this.payload.c())
      size += jxb.c(1, this.payload); 
    if (this.timestamp_ != 0L)
      size += jxb.d(2, this.timestamp_); 
    size += this.e_2.i();
    this.a_3 = size;
    return size;
  }
  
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
    result = result && this.e_2.equals(other.e_2);
    return result;
  }
  
  public int hashCode() {
    if (this.b_3 != 0)
      return this.b_3; 
    int hash = 41;
    hash = 19 * hash + getDescriptor().hashCode();
    hash = 37 * hash + 1;
    hash = 53 * hash + getPayload().hashCode();
    hash = 37 * hash + 2;
    hash = 53 * hash + vxb.a(
        getTimestamp());
    hash = 29 * hash + this.e_2.hashCode();
    this.b_3 = hash;
    return hash;
  }
  
  public Builder newBuilderForType() {
    return newBuilder();
  }
  
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE ? new Builder() : (new Builder()).mergeFrom(this);
  }
  
  public static Builder newBuilder(TokenMessage prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  protected Builder newBuilderForParent(uxb.b parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  public static final class Builder extends uxb.a implements TokenMessageOrBuilder {
    protected uxb.f b() {
      return AppendRowsProto.tokenMessageFieldAccessorTable
        .a(TokenMessage.class, Builder.class);
    }
    
    private Builder() {
      maybeForceBuilderInitialization();
    }
    
    private Builder(uxb.b parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (TokenMessage.d_2);
    }

    
    private hxb payload = hxb.a;
    
    private long timestamp_;
    
    public lxb.a c() {
      return AppendRowsProto.tokenMessageDescriptor;
    }
    
    public TokenMessage getDefaultInstanceForType() {
      return TokenMessage.getDefaultInstance();
    }
    
    public TokenMessage build() {
      TokenMessage result = buildPartial();
      if (!result.h())
        throw d(result); 
      return result;
    }
    
    public TokenMessage buildPartial() {
      TokenMessage result = new TokenMessage(this);
      result.payload = this.payload;
      result.timestamp_ = this.timestamp_;
      A();
      return result;
    }
    
    public Builder cloneBuilder() {
      return (Builder)super.i();
    }
    
    public Builder setField(lxb.f field, Object value) {
      return (Builder)super.d(field, value);
    }
    
    public Builder clearField(lxb.f field, Object value) {
      return (Builder)super.c(field, value);
    }
    
    public Builder mergeFrom(dyb other) {
      if (other instanceof TokenMessage)
        return mergeFrom((TokenMessage)other); 
      super.b(other);
      return this;
    }
    
    public Builder mergeFrom(TokenMessage other) {
      if (other == TokenMessage.getDefaultInstance())
        return this; 
      if (other.getPayload() != hxb.a)
        setPayload(other.getPayload()); 
      if (other.getTimestamp() != 0L)
        setTimestamp(other
            .getTimestamp()); 
      mergeUnknownFields(other.e_2);
      D();
      return this;
    }
    
    public final boolean h() {
      return true;
    }
    
    public Builder mergeFrom(ixb input, rxb extensionRegistry) throws IOException {
      TokenMessage parsedMessage = null;
      try {
        parsedMessage = (TokenMessage)TokenMessage.PARSER.b(input, extensionRegistry);
      } catch (wxb e) {
        parsedMessage = (TokenMessage)e.a();
        throw e.b();
      } finally {
        if (parsedMessage != null)
          mergeFrom(parsedMessage); 
      } 
      return this;
    }
  
    public Builder setPayload(hxb value) {
      if (value == null)
        throw new NullPointerException(); 
      this.payload = value;
      D();
      return this;
    }
    
  
    public Builder setTimestamp(long value) {
      this.timestamp_ = value;
      D();
      return this;
    }
    
    public final Builder setUnknownFields(wyb unknownFields) {
      return (Builder)super.g(unknownFields);
    }
    
    public final Builder mergeUnknownFields(wyb unknownFields) {
      return (Builder)super.c(unknownFields);
    }
    
    public uxb.a c(wyb unknownFields) {
      return mergeUnknownFields(unknownFields);
    }
    
    public uxb.a d(wyb unknownFields) {
      return setUnknownFields(unknownFields);
    }
    
    public uxb.a c(lxb.f field, Object value) {
      return clearField(field, value);
    }
    
    public uxb.a d(lxb.f field, Object value) {
      return setField(field, value);
    }
    
    public uxb.a i() {
      return cloneBuilder();
    }
    
    public zwb.a e(wyb unknownFields) {
      return mergeUnknownFields(unknownFields);
    }
    
    public zwb.a b(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFrom(input, extensionRegistry);
    }
    
    public zwb.a b(dyb other) {
      return mergeFrom(other);
    }
    
    public zwb.a j() {
      return cloneBuilder();
    }
    
    public dyb.a f(wyb unknownFields) {
      return setUnknownFields(unknownFields);
    }
    
    public dyb.a e(lxb.f field, Object value) {
      return clearField(field, value);
    }
    
    public dyb.a f(lxb.f field, Object value) {
      return setField(field, value);
    }
    
    public dyb.a c(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFrom(input, extensionRegistry);
    }
    
    public dyb k() {
      return buildPartial();
    }
    
    public dyb l() {
      return build();
    }
    
    public dyb.a c(dyb other) {
      return mergeFrom(other);
    }
    
    public eyb.a d(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFrom(input, extensionRegistry);
    }
    
    public eyb m() {
      return build();
    }
    
    public eyb t() {
      return getDefaultInstanceForType();
    }
    
    public dyb u() {
      return getDefaultInstanceForType();
    }
    
    public axb.a e(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFrom(input, extensionRegistry);
    }
    
    public axb.a n() {
      return cloneBuilder();
    }
    
    public Object clone() throws CloneNotSupportedException {
      return cloneBuilder();
    }
  }
  
  private static final TokenMessage DEFAULT_INSTANCE = new TokenMessage();
  
  public static TokenMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public TokenMessage getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

  
  private static final jyb<TokenMessage> PARSER = new bxb()
    {
      public TokenMessage parseFrom(ixb input, rxb extensionRegistry) throws wxb {
        return new TokenMessage(input, extensionRegistry);
      }
      
      public Object b(ixb input, rxb extensionRegistry) throws wxb {
        return parseFrom(input, extensionRegistry);
      }
    };
  
  public static jyb<TokenMessage> parser() {
    return PARSER;
  }
  
  public jyb<TokenMessage> o() {
    return PARSER;
  }
  
  protected dyb.a b(uxb.b parent) {
    return newBuilderForParent(parent);
  }
  
  public dyb.a q() {
    return toBuilder();
  }
  
  public dyb.a r() {
    return newBuilderForType();
  }
  
  public eyb.a s() {
    return toBuilder();
  }
  
  public eyb t() {
    return getDefaultInstanceForType();
  }
  
  public dyb u() {
    return getDefaultInstanceForType();
  }
}
