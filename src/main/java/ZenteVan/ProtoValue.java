package ZenteVan;

public
final
class ProtoValue
        extends
        uxb
        implements
        ProtoValueOrBuilder {

    private ProtoValue(
            uxb.a<?> builder) {
        super(builder);
    }

    private ProtoValue() {
        value = "";
        priority = 0;
    }

    @Override
    public final
    wyb a() {
        return this.e_2;
    }

    private ProtoValue(
            ixb input,
            rxb extensionRegistry)
            throws wxb {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        int mutable_bitField0_ = 0;
        wyb.a unknownFields = wyb.a();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {

                        this.value = input.k();
                        break;
                    }
                    case 18: {
                        ProtoValueOptions.Builder subBuilder = null;
                        if (options != null) {
                            subBuilder = options.toBuilder();
                        }
                        options = input.a(ProtoValueOptions.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(options);
                            options = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 24: {

                        priority = input.f();
                        break;
                    }
                    default: {
                        if (!b(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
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

    public static final lxb.a getDescriptor() {
        return ProtoValueProto.protoValueDescriptor;
    }

    @Override
    protected uxb.f av_() {
        return ProtoValueProto.protoValueFieldAccessorTable.a(
                ProtoValue.class, Builder.class);
    }

    private volatile Object value;

    public String getValue() {
        Object ref = value;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            hxb bs =
                    (hxb) ref;
            String s = bs.e();
            value = s;
            return s;
        }
    }

    public hxb getValueBytes() {
        Object ref = value;
        if (ref instanceof String) {
            hxb b =
                    hxb.a((String) ref);
            value = b;
            return b;
        } else {
            return (hxb) ref;
        }
    }
    private ProtoValueOptions options;

    public boolean hasOptions() {
        return options != null;
    }

    public ProtoValueOptions getOptions() {
        return options == null ? ProtoValueOptions.getDefaultInstance() : options;
    }
    private int priority;

    public int getPriority() {
        return priority;
    }

    private byte memoInitialized = -1;

    @Override
    public final boolean h() {
        byte isInitialized = memoInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        memoInitialized = 1;
        return true;
    }

    @Override
    public void a(jxb output)
            throws java.io.IOException {
        if (!getValueBytes().c()) {
            uxb.a(output, 1, this.value);
        }
        if (options != null) {
            output.a(2, getOptions());
        }
        if (priority != 0) {
            output.b(3, priority);
        }
        this.e_2.a(output);
    }

    @Override
    public int i() {
        int size = this.a_3;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!getValueBytes().c()) {
            size += uxb.a(1, this.value);
        }
        if (options != null) {
            size += jxb
                    .c(2, getOptions());
        }
        if (priority != 0) {
            size += jxb
                    .e(3, priority);
        }
        size += this.e_2.i();
        this.a_3 = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProtoValue)) {
            return super.equals(obj);
        }
        ProtoValue other = (ProtoValue) obj;

        boolean result = true;
        result = result && getValue()
                .equals(other.getValue());
        result = result && (hasOptions() == other.hasOptions());
        if (hasOptions()) {
            result = result && getOptions()
                    .equals(other.getOptions());
        }
        result = result && (getPriority()
                == other.getPriority());
        result = result && this.e_2.equals(other.e_2);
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
        hash = (53 * hash) + getValue().hashCode();
        if (hasOptions()) {
            hash = (37 * hash) + 2;
            hash = (53 * hash) + getOptions().hashCode();
        }
        hash = (37 * hash) + 3;
        hash = (53 * hash) + getPriority();
        hash = (29 * hash) + this.e_2.hashCode();
        b_3 = hash;
        return hash;
    }

    public static Builder newBuilderDefault() {
        return DEFAULT_INSTANCE.newBuilder();
    }

    public Builder newBuilder() {
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFromValue(this);
    }

    protected Builder newBuilderWithParent(
            uxb.b parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public static final class Builder extends
            uxb.a implements
            ProtoValueOrBuilder {
        @Override
        protected uxb.f b() {
            return ProtoValueProto.protoValueFieldAccessorTable
                    .a(ProtoValue.class,
                            Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                uxb.b parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (ProtoValue.d_2) {
            }
        }

        @Override
        public lxb.a c() {
            return ProtoValueProto.protoValueDescriptor;
        }

        public ProtoValue getDefaultInstanceForType() {
            return ProtoValue.getDefaultInstance();
        }

        public ProtoValue build() {
            ProtoValue result = buildPartial();
            if (!result.h()) {
                throw d(result);
            }
            return result;
        }

        public ProtoValue buildPartial() {
            ProtoValue result = new ProtoValue(this);
            result.value = value;
            if (optionsBuilder == null) {
                result.options = options;
            } else {
                result.options = optionsBuilder.c();
            }
            result.priority = priority;
            A();
            return result;
        }

        public Builder cloneBuilder() {
            return (Builder) super.i();
        }

        public Builder addRepeatedField(
                lxb.f field,
                Object value) {
            return (Builder) super.d(field, value);
        }

        public Builder addRepeatedFieldAlt(
                lxb.f field,
                Object value) {
            return (Builder) super.c(field, value);
        }

        public Builder mergeFrom(dyb other) {
            if (other instanceof ProtoValue) {
                return mergeFromValue((ProtoValue) other);
            } else {
                super.b(other);
                return this;
            }
        }

        public Builder mergeFromValue(ProtoValue other) {
            if (other == ProtoValue.getDefaultInstance()) {
                return this;
            }
            if (!other.getValue().isEmpty()) {
                value = other.value;
                D();
            }
            if (other.hasOptions()) {
                mergeOptions(other.getOptions());
            }
            if (other.getPriority() != 0) {
                setPriority(other.getPriority());
            }
            mergeUnknownFields(other.e_2);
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
            ProtoValue parsedMessage = null;
            try {
                parsedMessage =
                        (ProtoValue) PARSER.b(input, extensionRegistry);
            } catch (wxb e) {
                parsedMessage = (ProtoValue) e.a();
                throw e.b();
            } finally {
                if (parsedMessage != null) {
                    mergeFromValue(parsedMessage);
                }
            }
            return this;
        }

        private Object value = "";

        public Builder setValue(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            this.value = value;
            D();
            return this;
        }

        private ProtoValueOptions options = null;
        private nyb<
                ProtoValueOptions, ProtoValueOptions.Builder, ProtoValueOptionsOrBuilder> optionsBuilder;

        public Builder setOptions(ProtoValueOptions value) {
            if (optionsBuilder == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                options = value;
                D();
            } else {
                optionsBuilder.a(value);
            }

            return this;
        }

        public Builder mergeOptions(ProtoValueOptions value) {
            if (optionsBuilder == null) {
                if (options != null) {
                    options = ProtoValueOptions.newBuilder(options).mergeFrom(value).buildPartial();
                } else {
                    options = value;
                }
                D();
            } else {
                optionsBuilder.b(value);
            }

            return this;
        }

        private int priority;

        public Builder setPriority(int value) {

            priority = value;
            D();
            return this;
        }

        public final Builder setUnknownFields(
                wyb unknownFields) {
            return (Builder) super.g(unknownFields);
        }

        public final Builder mergeUnknownFields(
                wyb unknownFields) {
            return (Builder) super.c(unknownFields);
        }

        @Override
        public uxb.a c(
                wyb unknownFields) {
            return mergeUnknownFields(unknownFields);
        }

        @Override
        public uxb.a d(
                wyb unknownFields) {
            return setUnknownFields(unknownFields);
        }

        @Override
        public uxb.a c(
                lxb.f field,
                Object value) {
            return addRepeatedFieldAlt(field, value);
        }

        @Override
        public uxb.a d(
                lxb.f field,
                Object value) {
            return addRepeatedField(field, value);
        }

        @Override
        public uxb.a i() {
            return cloneBuilder();
        }

        @Override
        public zwb.a e(
                wyb unknownFields) {
            return mergeUnknownFields(unknownFields);
        }

        @Override
        public zwb.a b(
                ixb arg0,
                rxb arg1)
                throws java.io.IOException {
            return mergeFromStream(arg0, arg1);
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
        public dyb.a f(
                wyb unknownFields) {
            return setUnknownFields(unknownFields);
        }

        @Override
        public dyb.a e(
                lxb.f field,
                Object value) {
            return addRepeatedFieldAlt(field, value);
        }

        @Override
        public dyb.a f(
                lxb.f arg0,
                Object arg1) {
            return addRepeatedField(arg0, arg1);
        }

        @Override
        public dyb.a c(
                ixb arg0,
                rxb arg1)
                throws java.io.IOException {
            return mergeFromStream(arg0,
                    arg1);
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
        public eyb.a d(
                ixb arg0,
                rxb arg1)
                throws java.io.IOException {
            return mergeFromStream(arg0,
                    arg1);
        }

        @Override
        public eyb m() {
            return build();
        }

        @Override
        public eyb t() {
            return getDefaultInstanceForType();
        }

        @Override
        public dyb u() {
            return getDefaultInstanceForType();
        }

        @Override
        public axb.a e(
                ixb arg0,
                rxb arg1)
                throws java.io.IOException {
            return mergeFromStream(arg0,
                    arg1);
        }

        @Override
        public axb.a n() {
            return cloneBuilder();
        }

        @Override
        public Object clone()
                throws java.lang.CloneNotSupportedException {
            return cloneBuilder();
        }
    }

    private static final ProtoValue DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProtoValue();
    }

    public static ProtoValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public ProtoValue
            getDefaultInstanceValue() {
        return DEFAULT_INSTANCE;
    }

    private static final jyb<ProtoValue>
            PARSER = new bxb() {
        public ProtoValue parsePartialFrom(
                ixb input,
                rxb extensionRegistry)
                throws wxb {
            return new ProtoValue(input, extensionRegistry);
        }

        @Override
        public Object b(
                ixb arg0,
                rxb arg1)
                throws wxb {
            return parsePartialFrom(arg0, arg1);
        }
    };

    @Override
    public jyb<ProtoValue> o() {
        return PARSER;
    }

    @Override
    protected dyb.a b(
            uxb.b arg0) {
        return newBuilderWithParent(
                arg0);
    }

    @Override
    public dyb.a q() {
        return newBuilder();
    }

    @Override
    public dyb.a r() {
        return toBuilderBase();
    }

    public Builder toBuilderBase() {
        return newBuilderDefault();
    }

    @Override
    public eyb.a s() {
        return newBuilder();
    }

    @Override
    public eyb t() {
        return getDefaultInstanceValue();
    }

    @Override
    public dyb u() {
        return getDefaultInstanceValue();
    }

}
