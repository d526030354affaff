package ZenteVan;

import java.io.IOException;

public final class TextMessage2 extends uxb
    implements TextMessage2OrBuilder {

  // Use TextMessage2.newBuilder() to construct.
  private TextMessage2(uxb.a<?> builder) {
    super(builder);
  }
  private TextMessage2() {
    text_ = "";
  }

  @Override
  public final wyb a() {
    return this.e_2;
  }
  private TextMessage2(
      ixb input,
      rxb extensionRegistry)
      throws wxb {
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    int mutable_bitField0_ = 0;
    wyb.a unknownFields =
        wyb.a();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.a();
        switch (tag) {
          case 0:
            done = true;
            break;
          default: {
            if (!b(input, unknownFields,
                                     extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
          case 10: {
            text_ = input.k();
            break;
          }
        }
      }
    } catch (wxb e) {
      throw e.a(this);
    } catch (java.io.IOException e) {
      throw new wxb(e).a(this);
    } finally {
      this.e_2 = unknownFields.a();
      ag();
    }
  }
  public static final lxb.a
      getDescriptor() {
    return BatchCommitProto.textMessageDescriptor;
  }

  @Override
  protected uxb.f
      av_() {
    return BatchCommitProto.textMessageFieldAccessorTable
        .a(TextMessage2.class, Builder.class);
  }

  private volatile Object text_;
  public String getText() {
    Object ref = text_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      hxb bs = 
          (hxb) ref;
      String s = bs.e();
      text_ = s;
      return s;
    }
  }
  public hxb
      getTextBytes() {
    Object ref = text_;
    if (ref instanceof String) {
      hxb b = 
          hxb.a((String) ref);
      text_ = b;
      return b;
    } else {
      return (hxb) ref;
    }
  }

  private byte initialized = -1;
  @Override
  public final boolean h() {
    byte isInitialized = initialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    initialized = 1;
    return true;
  }

  @Override
  public void a(jxb output)
                      throws java.io.IOException {
    if (!getTextBytes().c()) {
      uxb.a(output, 1, text_);
    }
    e_2.a(output);
  }

  @Override
  public int i() {
    int size = a_3;
    if (size != -1) return size;

    size = 0;
    if (!getTextBytes().c()) {
      size += uxb.a(1, text_);
    }
    size += e_2.i();
    this.a_3 = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof TextMessage2)) {
      return super.equals(obj);
    }
    TextMessage2 other = (TextMessage2) obj;

    boolean result = true;
    result = result && getText()
        .equals(other.getText());
    result = result && e_2.equals(
        other.e_2);
    return result;
  }

  @Override
  public int hashCode() {
    if (b_3 != 0) {
      return b_3;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getText().hashCode();
    hash = (29 * hash) + e_2.hashCode();
    b_3 = hash;
    return hash;
  }

  public TextMessage2.Builder newBuilderForType() { return newBuilder(); }
  public static TextMessage2.Builder newBuilder() {
    return defaultInstance.toBuilder();
  }
  public TextMessage2.Builder toBuilder() { return this == defaultInstance
      ? new TextMessage2.Builder() : new TextMessage2.Builder().mergeFromMessage(this); }

  protected TextMessage2.Builder createBuilder(
      uxb.b parent) {
    TextMessage2.Builder builder = new TextMessage2.Builder(parent);
    return builder;
  }

  @Override
  protected dyb.a b(uxb.b parent) {
    return createBuilder(parent);
  }

  @Override
  public dyb.a q() {
    return toBuilder();
  }

  @Override
  public dyb.a r() {
    return newBuilderForType();
  }

  @Override
  public eyb.a s() {
    return toBuilder();
  }

  @Override
  public eyb t() {
    return getDefaultInstanceForType();
  }

  @Override
  public dyb u() {
    return getDefaultInstanceForType();
  }

  public static final class Builder extends
      uxb.a
      implements TextMessage2OrBuilder {

    @Override
    protected uxb.f
        b() {
      return BatchCommitProto.textMessageFieldAccessorTable
          .a(TextMessage2.class, TextMessage2.Builder.class);
    }

    // Construct using TextMessage2.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        uxb.b parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (uxb.d_2) {
      }
    }
    public Builder cloneBuilder() {
      return (Builder) super.i();
    }

    @Override
    public lxb.a
        c() {
      return BatchCommitProto.textMessageDescriptor;
    }

    public TextMessage2 getDefaultInstance() {
      return TextMessage2.getDefaultInstance();
    }

    public TextMessage2 build() {
      TextMessage2 result = buildPartial();
      if (!result.h()) {
        throw d(result);
      }
      return result;
    }

    public TextMessage2 buildPartial() {
      TextMessage2 result = new TextMessage2(this);
      result.text_ = text_;
      A();
      return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return cloneBuilder();
    }
    public Builder setField(
        lxb.f field,
        Object value) {
      return (Builder) super.d(field, value);
    }
    public Builder addRepeatedField(
        lxb.f field,
        Object value) {
      return (Builder) super.c(field, value);
    }
    public Builder mergeFrom(dyb other) {
      if (other instanceof TextMessage2) {
        return mergeFromMessage((TextMessage2)other);
      } else {
        super.b(other);
        return this;
      }
    }

    public Builder mergeFromMessage(TextMessage2 other) {
      if (other == TextMessage2.getDefaultInstance()) return this;
      if (!other.getText().isEmpty()) {
        text_ = other.text_;
        D();
      }
      this.mergeUnknownFields(other.e_2);
      D();
      return this;
    }

    @Override
    public final boolean h() {
      return true;
    }

    public Builder mergeFromStream(
        ixb input,
        rxb extensionRegistry)
        throws java.io.IOException {
      TextMessage2 parsedMessage = null;
      try {
        parsedMessage = (TextMessage2) PARSER.b(input, extensionRegistry);
      } catch (wxb e) {
        parsedMessage = (TextMessage2) e.a();
        throw e.b();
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
        final wyb unknownFields) {
      return (Builder) super.g(unknownFields);
    }

    public final Builder mergeUnknownFields(
        final wyb unknownFields) {
      return (Builder) super.c(unknownFields);
    }

    @Override
    public uxb.a c(wyb unknownFields) {
      return mergeUnknownFields(unknownFields);
    }

    @Override
    public uxb.a d(wyb unknownFields) {
      return setUnknownFields(unknownFields);
    }

    @Override
    public uxb.a c(lxb.f field, Object value) {
      return addRepeatedField(field, value);
    }

    @Override
    public uxb.a d(lxb.f field, Object value) {
      return setField(field, value);
    }

    @Override
    public uxb.a i() {
      return cloneBuilder();
    }

    @Override
    public zwb.a e(wyb unknownFields) {
      return mergeUnknownFields(unknownFields);
    }

    @Override
    public zwb.a b(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public zwb.a b(dyb other) {
      return mergeFrom(other);
    }

    @Override
    public zwb.a j() {
      return cloneBuilder();
    }

    @Override
    public dyb.a f(wyb unknownFields) {
      return setUnknownFields(unknownFields);
    }

    @Override
    public dyb.a e(lxb.f field, Object value) {
      return addRepeatedField(field, value);
    }

    @Override
    public dyb.a f(lxb.f field, Object value) {
      return setField(field, value);
    }

    @Override
    public dyb.a c(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public dyb k() {
      return buildPartial();
    }

    @Override
    public dyb l() {
      return build();
    }

    @Override
    public dyb.a c(dyb other) {
      return mergeFrom(other);
    }

    @Override
    public eyb.a d(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public eyb m() {
      return build();
    }

    @Override
    public eyb t() {
      return getDefaultInstance();
    }

    @Override
    public dyb u() {
      return getDefaultInstance();
    }

    @Override
    public axb.a e(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public axb.a n() {
      return cloneBuilder();
    }
  }

  private static final TextMessage2 defaultInstance = new TextMessage2();
  public static TextMessage2 getDefaultInstance() {
    return defaultInstance;
  }

  private static final jyb<TextMessage2> PARSER = new bxb() {
    public TextMessage2 parsePartial(
        ixb input,
        rxb extensionRegistry)
        throws wxb {
      return new TextMessage2(input, extensionRegistry);
    }

    @Override
    public Object b(ixb input, rxb extensionRegistry) throws wxb {
      return parsePartial(input, extensionRegistry);
    }
  };
  public static jyb<TextMessage2> parser() { return PARSER; }
  @Override
  public jyb<TextMessage2> o() { return PARSER; }
  public TextMessage2 getDefaultInstanceForType() {
    return defaultInstance;
  }

}
