package ZenteVan;

import java.io.IOException;

public final class TextPair extends uxb implements TextPairOrBuilder {

	private TextPair(uxb.a<?> builder) {
		super(builder);
	}

	private TextPair() {
		this.first = "";
		this.second = "";
	}

	@Override
	public final wyb a() {
		return this.e_2;
	}

	private volatile Object first;

	public static final class Builder extends uxb.a implements TextPairOrBuilder {

		private Object first;
		private Object second;

		@Override
		protected uxb.f b() {
			return ProtoDescriptors.textPairFieldAccessorTable.a(TextPair.class, Builder.class);
		}

		private Builder() {
			this.first = "";
			this.second = "";
			this.maybeForceBuilderInitialization();
		}

		private Builder(uxb.b builderParent) {
			super(builderParent);
			this.first = "";
			this.second = "";
			this.maybeForceBuilderInitialization();
		}

		private void maybeForceBuilderInitialization() {
			if (TextPair.d_2) {
			}
		}

		public Builder clear() {
			return (Builder) super.i();
		}

		@Override
		public lxb.a c() {
			return TextPair.getDescriptor();
		}

		public TextPair getDefaultInstanceForType() {
			return TextPair.getDefaultInstance();
		}

		public TextPair build() {
			TextPair result = this.buildPartial();
			if (!result.h()) {
				throw d(result);
			} else {
				return result;
			}
		}

		public TextPair buildPartial() {
			TextPair result = new TextPair(this);
			result.first = this.first;
			result.second = this.second;
			this.A();
			return result;
		}

		public Builder setField(lxb.f field, Object value) {
			return (Builder) super.d(field, value);
		}

		public Builder clearField(lxb.f field, Object value) {
			return (Builder) super.c(field, value);
		}

		public Builder mergeFrom(dyb message) {
			if (message instanceof TextPair) {
				return this.mergeFrom((TextPair) message);
			} else {
				super.b(message);
				return this;
			}
		}

		public Builder mergeFrom(TextPair other) {
			if (other == TextPair.getDefaultInstance()) {
				return this;
			} else {
				if ((other.getFirst().isEmpty() == false)) {
					this.first = other.first;
					this.D();
				}

				if ((other.getSecond().isEmpty() == false)) {
					this.second = other.second;
					this.D();
				}

				this.mergeUnknownFields(other.e_2);
				this.D();
				return this;
			}
		}

		@Override
		public final boolean h() {
			return true;
		}

		public Builder mergeFrom(ixb input, rxb extensionRegistry)
				throws IOException {
			TextPair parsedMessage = null;

			try {
				parsedMessage = (TextPair) TextPair.parser.b(input,
						extensionRegistry);
			} catch (wxb e) {
				parsedMessage = (TextPair) e.a();
				throw e.b();
			} finally {
				if (parsedMessage != null) {
					this.mergeFrom(parsedMessage);
				}

			}

			return this;
		}

		public final Builder setUnknownFields(wyb unknownFields) {
			return (Builder) super.g(unknownFields);
		}

		public final Builder mergeUnknownFields(wyb unknownFields) {
			return (Builder) super.c(unknownFields);
		}

		@Override
		public uxb.a c(wyb arg0) {
			return this.mergeUnknownFields(arg0);
		}

		@Override
		public uxb.a d(wyb arg0) {
			return this.setUnknownFields(arg0);
		}

		@Override
		public uxb.a c(lxb.f arg0, Object arg1) {
			return this.clearField(arg0, arg1);
		}

		@Override
		public uxb.a d(lxb.f arg0, Object arg1) {
			return this.setField(arg0, arg1);
		}

		@Override
		public uxb.a i() {
			return this.clear();
		}

		@Override
		public zwb.a e(wyb arg0) {
			return this.mergeUnknownFields(arg0);
		}

		@Override
		public zwb.a b(ixb arg0, rxb arg1) throws IOException {
			return this.mergeFrom(arg0, arg1);
		}

		@Override
		public zwb.a b(dyb arg0) {
			return this.mergeFrom(arg0);
		}

		@Override
		public zwb.a j() {
			return this.clear();
		}

		@Override
		public dyb.a f(wyb arg0) {
			return this.setUnknownFields(arg0);
		}

		@Override
		public dyb.a e(lxb.f arg0, Object arg1) {
			return this.clearField(arg0, arg1);
		}

		@Override
		public dyb.a f(lxb.f arg0, Object arg1) {
			return this.setField(arg0, arg1);
		}

		@Override
		public dyb.a c(ixb arg0, rxb arg1) throws IOException {
			return this.mergeFrom(arg0, arg1);
		}

		@Override
		public dyb k() {
			return this.buildPartial();
		}

		@Override
		public dyb l() {
			return this.build();
		}

		@Override
		public dyb.a c(dyb arg0) {
			return this.mergeFrom(arg0);
		}

		@Override
		public eyb.a d(ixb arg0, rxb arg1) throws IOException {
			return this.mergeFrom(arg0, arg1);
		}

		@Override
		public eyb m() {
			return this.build();
		}

		@Override
		public eyb t() {
			return this.getDefaultInstanceForType();
		}

		@Override
		public dyb u() {
			return this.getDefaultInstanceForType();
		}

		@Override
		public axb.a e(ixb arg0, rxb arg1) throws IOException {
			return this.mergeFrom(arg0, arg1);
		}

		@Override
		public axb.a n() {
			return this.clear();
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return this.clear();
		}
	}

	public static final lxb.a getDescriptor() {
		return ProtoDescriptors.textPairDescriptor;
	}

	@Override
	protected uxb.f av_() {
		return ProtoDescriptors.textPairFieldAccessorTable.a(TextPair.class, Builder.class);
	}

	public String getFirst() {
		Object ref = this.first;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			String s = ((hxb) ref).e();
			return (String) (this.first = s);
		}
	}

	/**
	 * <code>string first = 1;</code>
	 */
	public hxb getFirstBytes() {
		Object ref = this.first;
		if (ref instanceof String) {
			hxb b = hxb.a((String) ref);
			this.first = b;
			return b;
		} else {
			return (hxb) ref;
		}
	}

	private volatile Object second;

	public String getSecond() {
		Object ref = this.second;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			String s = ((hxb) ref).e();
			this.second = s;
			return s;
		}
	}

	/**
	 * <code>string second = 2;</code>
	 */
	public hxb getSecondBytes() {
		Object ref = this.second;
		if (ref instanceof String) {
			hxb b = hxb.a((String) ref);
			this.second = b;
			return b;
		} else {
			return (hxb) ref;
		}
	}

	private byte memoizedIsInitialized = -1;

	@Override
	public final boolean h() {
		byte isInitialized = this.memoizedIsInitialized;
		if (isInitialized == 1) {
			return true;
		}
		if (isInitialized == 0) {
			return false;
		}

		this.memoizedIsInitialized = 1;
		return true;
	}

	@Override
	public void a(jxb output) throws IOException {
		if ((this.getFirstBytes().c() == false)) {
			uxb.a(output, 1, this.first);
		}
		if ((this.getSecondBytes().c() == false)) {
			uxb.a(output, 2, this.second);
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
		if ((this.getFirstBytes().c() == false)) {
			size += uxb.a(1, this.first);
		}
		if ((this.getSecondBytes().c() == false)) {
			size += uxb.a(2, this.second);
		}
		size += this.e_2.i();
		this.a_3 = size;
		return size;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TextPair)) {
			return super.equals(obj);
		}
		TextPair other = (TextPair) obj;

		boolean result = true;
		result = result && this.getFirst().equals(other.getFirst());
		result = result && this.getSecond().equals(other.getSecond());
		result = result && this.e_2.equals(other.e_2);
		return result;
	}

	@Override
	public int hashCode() {
		if (this.b_3 != 0) {
			return this.b_3;
		}
		int hash = 41;
		hash = (19 * hash) + getDescriptor().hashCode();
		hash = (37 * hash) + 1;
		hash = (53 * hash) + this.getFirst().hashCode();
		hash = (37 * hash) + 2;
		hash = (53 * hash) + this.getSecond().hashCode();
		hash = (29 * hash) + this.e_2.hashCode();
		this.b_3 = hash;
		return hash;
	}

	public static TextPair.Builder newBuilder() {
		return defaultInstance.newBuilderForType();
	}

	public TextPair.Builder toBuilder() {
		return newBuilder();
	}

	public static TextPair.Builder newBuilder(TextPair prototype) {
		return defaultInstance.newBuilderForType().mergeFrom(prototype);
	}

	public TextPair.Builder newBuilderForType() {
		return this == defaultInstance ? new TextPair.Builder() : (new TextPair.Builder()).mergeFrom(this);
	}

	protected TextPair.Builder newBuilderWithParent(uxb.b parent) {
		TextPair.Builder builder = new TextPair.Builder(parent);
		return builder;
	}

	@SuppressWarnings("unused")
	private TextPair(ixb input, rxb extensionRegistry)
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
					this.first = input.k();
					break;
				}
				case 18: {
					this.second = input.k();
					break;
				}
				default: {
					if (!this.b(input, unknownFields, extensionRegistry, tag)) {
						done = true;
					}
					break;
				}
				}
			}
		} catch (wxb e) {
			throw e.a(this);
		} catch (IOException e) {
			throw (new wxb(e)).a(this);
		} finally {
			this.e_2 = unknownFields.a();
			this.ag();
		}
	}

	private static final TextPair defaultInstance = new TextPair();

	public static TextPair getDefaultInstance() {
		return defaultInstance;
	}

	private static final jyb<TextPair> parser = new bxb() {
		public TextPair parseMessage(ixb input, rxb extensionRegistry)
				throws wxb {
			return new TextPair(input, extensionRegistry);
		}

		@Override
		public Object b(ixb input, rxb extensionRegistry)
				throws wxb {
			return parseMessage(input, extensionRegistry);
		}
	};

	public static jyb<TextPair> parser() {
		return parser;
	}

	@Override
	public jyb<TextPair> o() {
		return parser;
	}

	public TextPair getDefaultInstanceForType() {
		return defaultInstance;
	}

	@Override
	protected dyb.a b(uxb.b arg0) {
		return this.newBuilderWithParent(arg0);
	}

	@Override
	public dyb.a q() {
		return this.newBuilderForType();
	}

	@Override
	public dyb.a r() {
		return this.toBuilder();
	}

	@Override
	public eyb.a s() {
		return this.newBuilderForType();
	}

	@Override
	public eyb t() {
		return this.getDefaultInstanceForType();
	}

	@Override
	public dyb u() {
		return this.getDefaultInstanceForType();
	}

}
