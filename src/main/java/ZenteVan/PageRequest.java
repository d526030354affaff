package ZenteVan;

import java.io.IOException;

public final class PageRequest extends
    uxb implements
    PageRequestOrBuilder {
  // Use PageRequest.newBuilder() to construct.
  private PageRequest(uxb.a<?> builder) {
    super(builder);
  }
  private PageRequest() {
    pageSize_ = 0;
  }

  @Override
  public final wyb
  a() {
    return this.e_2;
  }
  private PageRequest(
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
          case 8: {
            pageSize_ = input.f();
            break;
          }
          default: {
            if (!b(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (wxb e) {
      throw e.a(this);
    } catch (IOException e) {
      throw new wxb(e)
          .a(this);
    } finally {
      this.e_2 = unknownFields.a();
      ag();
    }
  }
  public static final lxb.a
      getDescriptor() {
    return StorageProto.pageRequestDescriptor;
  }

  @Override
  protected uxb.f
      av_() {
    return StorageProto.pageRequestFieldAccessorTable
        .a(
            PageRequest.class, PageRequest.Builder.class);
  }

  private int pageSize_;
  /**
   * @return The pageSize.
   */
  public int getPageSize() {
    return pageSize_;
  }

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean h() {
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
  public void a(jxb output)
                      throws IOException {
    if (pageSize_ != 0) {
      output.b(1, pageSize_);
    }
    e_2.a(output);
  }

  @Override
  public int i() {
    int size = a_3;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (pageSize_ != 0) {
      size += jxb
        .e(1, pageSize_);
    }
    size += e_2.i();
    a_3 = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof PageRequest)) {
      return super.equals(obj);
    }
    PageRequest other = (PageRequest) obj;

    if (!(getPageSize()
        == other.getPageSize())) return false;
    if (!e_2.equals(other.e_2)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    if (b_3 != 0) {
      return b_3;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + 1;
    hash = (53 * hash) + getPageSize();
    hash = (29 * hash) + e_2.hashCode();
    b_3 = hash;
    return hash;
  }


  private static final PageRequest
      DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new PageRequest();
  }

  public static PageRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public PageRequest
      defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public Builder newBuilderForType() {
    return newBuilder();
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilderFrom(PageRequest prototype) {
    return DEFAULT_INSTANCE
        .toBuilder()
        .mergePageRequest(prototype);
  }

  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergePageRequest(this);
  }

  protected Builder newBuilderWithParent(
      uxb.b parent) {
    return new Builder(parent);
  }

  // Bridges from the inherited signatures to the typed methods above.
  @Override
  protected dyb.a b(uxb.b parent) {
    return newBuilderWithParent(parent);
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
    return defaultInstance();
  }

  @Override
  public dyb u() {
    return defaultInstance();
  }

  public static final class Builder extends
      uxb.a implements
      PageRequestOrBuilder {
    @Override
    protected uxb.f
        b() {
      return StorageProto.pageRequestFieldAccessorTable
          .a(
              PageRequest.class, PageRequest.Builder.class);
    }

    private Builder() {
      initialize();
    }

    private Builder(
        uxb.b parent) {
      super(parent);
      initialize();
    }
    private void initialize() {
      if (PageRequest.d_2) {
      }
    }

    @Override
    public lxb.a
        c() {
      return StorageProto.pageRequestDescriptor;
    }

    public PageRequest
        defaultInstanceOfType() {
      return PageRequest.getDefaultInstance();
    }

    public PageRequest build() {
      PageRequest result = buildPartial();
      if (!result.h()) {
        throw d(result);
      }
      return result;
    }

    public PageRequest buildPartial() {
      PageRequest result = new PageRequest(this);
      result.pageSize_ = pageSize_;
      A();
      return result;
    }

    public Builder copy() {
      return (Builder) super.i();
    }

    public Builder assignField(
        lxb.f field,
        Object value) {
      return (Builder) super.d(field, value);
    }
    public Builder addRepeatedField(
        lxb.f field,
        Object value) {
      return (Builder) super.c(field, value);
    }

    public Builder mergeFromMessage(
        dyb other) {
      if (other instanceof PageRequest) {
        return mergePageRequest((PageRequest) other);
      } else {
        super.b(other);
        return this;
      }
    }

    public Builder mergePageRequest(final PageRequest other) {
      if (other == PageRequest.getDefaultInstance()) return this;
      if (other.getPageSize() != 0) {
        setPageSize(other.getPageSize());
      }
      this.addUnknownFields(other.e_2);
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
        throws IOException {
      PageRequest parsedMessage = null;
      try {
        parsedMessage = (PageRequest) PARSER.b(input, extensionRegistry);
      } catch (wxb e) {
        parsedMessage = (PageRequest) e.a();
        throw e.b();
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

      pageSize_ = value;
      D();
      return this;
    }

    public final Builder replaceUnknownFields(
        final wyb unknownFields) {
      return (Builder) super.g(unknownFields);
    }


    public final Builder addUnknownFields(
        final wyb unknownFields) {
      return (Builder) super.c(unknownFields);
    }

    // Bridges from the inherited signatures to the typed methods above.
    @Override
    public uxb.a c(wyb unknownFields) {
      return addUnknownFields(unknownFields);
    }

    @Override
    public uxb.a d(wyb unknownFields) {
      return replaceUnknownFields(unknownFields);
    }

    @Override
    public uxb.a c(lxb.f field, Object value) {
      return addRepeatedField(field, value);
    }

    @Override
    public uxb.a d(lxb.f field, Object value) {
      return assignField(field, value);
    }

    @Override
    public uxb.a i() {
      return copy();
    }

    @Override
    public zwb.a e(wyb unknownFields) {
      return addUnknownFields(unknownFields);
    }

    @Override
    public zwb.a b(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public zwb.a b(dyb other) {
      return mergeFromMessage(other);
    }

    @Override
    public zwb.a j() {
      return copy();
    }

    @Override
    public dyb.a f(wyb unknownFields) {
      return replaceUnknownFields(unknownFields);
    }

    @Override
    public dyb.a e(lxb.f field, Object value) {
      return addRepeatedField(field, value);
    }

    @Override
    public dyb.a f(lxb.f field, Object value) {
      return assignField(field, value);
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
      return mergeFromMessage(other);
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
      return defaultInstanceOfType();
    }

    @Override
    public dyb u() {
      return defaultInstanceOfType();
    }

    @Override
    public axb.a e(ixb input, rxb extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public axb.a n() {
      return copy();
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException {
      return copy();
    }
    
  }

  private static final jyb<PageRequest>
      PARSER = new bxb() {
    public PageRequest parseMessage(
        ixb input,
        rxb extensionRegistry)
        throws wxb {
      return new PageRequest(input, extensionRegistry);
    }

    @Override
    public Object b(
        ixb input,
        rxb extensionRegistry)
        throws wxb {
      return parseMessage(input, extensionRegistry);
    }
  };

  public static jyb<PageRequest> parser() {
    return PARSER;
  }

  @Override
  public jyb<PageRequest> o() {
    return PARSER;
  }

}
