/*
 * Defines a protobuf message holding two strings, first (field 1) and second (field 2), together
 * with its Builder and parser. Each string is stored as an Object that holds either a String or a
 * UTF-8 ByteString; the getters convert between the two lazily and cache the result back in the
 * field. Parsing goes through the private stream constructor, which the static parser wraps.
 * Serialization, size, equality and hashing all read through the getters, and empty strings are
 * left out of the wire form, as proto3 defaults are.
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

public final class TextPair extends GeneratedMessageV3 implements TextPairOrBuilder {

	private TextPair(GeneratedMessageV3.Builder<?> builder) {
		super(builder);
	}

	private TextPair() {
		this.first = "";
		this.second = "";
	}

	@Override
	public final UnknownFieldSet getUnknownFields() {
		return this.unknownFields;
	}

	/**
	 * Holds a String or a ByteString, depending on which accessor last converted it; volatile so
	 * the cached conversion is published to other threads.
	 */
	private volatile Object first;

	public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TextPairOrBuilder {

		/**
		 * Kept in the same String or ByteString form and copied unchanged into the message by
		 * buildPartial.
		 */
		private Object first;
		private Object second;

		@Override
		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return ProtoDescriptors.textPairFieldAccessorTable.ensureFieldAccessorsInitialized(TextPair.class, Builder.class);
		}

		private Builder() {
			this.first = "";
			this.second = "";
			this.maybeForceBuilderInitialization();
		}

		private Builder(GeneratedMessageV3.BuilderParent builderParent) {
			super(builderParent);
			this.first = "";
			this.second = "";
			this.maybeForceBuilderInitialization();
		}

		private void maybeForceBuilderInitialization() {
			if (alwaysUseFieldBuilders) {
			}
		}

		public Builder clear() {
			super.clear();
			this.first = "";
			this.second = "";
			return this;
		}

		@Override
		public Descriptors.Descriptor getDescriptorForType() {
			return TextPair.getDescriptor();
		}

		public TextPair getDefaultInstanceForType() {
			return TextPair.getDefaultInstance();
		}

		/**
		 * memoizedIsInitialized is only ever set to 1, so isInitialized returns true and this
		 * branch does not throw.
		 */
		public TextPair build() {
			TextPair result = this.buildPartial();
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			} else {
				return result;
			}
		}

		/**
		 * Copies the field references as they are, then onBuilt notifies any builder parent.
		 */
		public TextPair buildPartial() {
			TextPair result = new TextPair(this);
			result.first = this.first;
			result.second = this.second;
			this.onBuilt();
			return result;
		}

		public Builder setField(Descriptors.FieldDescriptor field, Object value) {
			return (Builder) super.setField(field, value);
		}

		public Builder clearField(Descriptors.FieldDescriptor field, Object value) {
			return (Builder) super.addRepeatedField(field, value);
		}

		/**
		 * TextPair instances take the typed merge below; any other message falls back to the
		 * generic descriptor-based merge.
		 */
		public Builder mergeFrom(Message message) {
			if (message instanceof TextPair) {
				return this.mergeFrom((TextPair) message);
			} else {
				super.mergeFrom(message);
				return this;
			}
		}

		/**
		 * Only non-empty strings overwrite: merging {"a", ""} into a builder holding {"x", "y"}
		 * gives {"a", "y"}. The default instance has both fields empty, so it returns at once.
		 */
		public Builder mergeFrom(TextPair other) {
			if (other == TextPair.getDefaultInstance()) {
				return this;
			} else {
				if ((other.getFirst().isEmpty() == false)) {
					this.first = other.first;
					this.onChanged();
				}

				if ((other.getSecond().isEmpty() == false)) {
					this.second = other.second;
					this.onChanged();
				}

				this.mergeUnknownFields(other.unknownFields);
				this.onChanged();
				return this;
			}
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		/**
		 * If parsing fails, the partial message is still merged in the finally, and then the
		 * underlying IOException is rethrown.
		 */
		public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			TextPair parsedMessage = null;

			try {
				parsedMessage = TextPair.parser.parsePartialFrom(input,
						extensionRegistry);
			} catch (InvalidProtocolBufferException e) {
				parsedMessage = (TextPair) e.getUnfinishedMessage();
				throw e.unwrapIOException();
			} finally {
				if (parsedMessage != null) {
					this.mergeFrom(parsedMessage);
				}

			}

			return this;
		}

		public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
			return (Builder) super.setUnknownFields(unknownFields);
		}

		public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
			return (Builder) super.mergeUnknownFields(unknownFields);
		}

		@Override
		public Builder clone() {
			return (Builder) super.clone();
		}
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return ProtoDescriptors.textPairDescriptor;
	}

	@Override
	protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
		return ProtoDescriptors.textPairFieldAccessorTable.ensureFieldAccessorsInitialized(TextPair.class, Builder.class);
	}

	/**
	 * A ByteString is decoded as UTF-8 and stored back as a String, so later calls return it
	 * directly.
	 */
	public String getFirst() {
		Object ref = this.first;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			String s = ((ByteString) ref).toStringUtf8();
			return (String) (this.first = s);
		}
	}

	/**
	 * <code>string first = 1;</code>
	 */
	public ByteString getFirstBytes() {
		// The reverse of getFirst: a String is encoded once and the field then holds the
		// ByteString.
		Object ref = this.first;
		if (ref instanceof String) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.first = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	private volatile Object second;

	public String getSecond() {
		Object ref = this.second;
		if (ref instanceof String) {
			return (String) ref;
		} else {
			String s = ((ByteString) ref).toStringUtf8();
			this.second = s;
			return s;
		}
	}

	/**
	 * <code>string second = 2;</code>
	 */
	public ByteString getSecondBytes() {
		Object ref = this.second;
		if (ref instanceof String) {
			ByteString b = ByteString.copyFromUtf8((String) ref);
			this.second = b;
			return b;
		} else {
			return (ByteString) ref;
		}
	}

	/**
	 * Tri-state cache: -1 not yet computed, 1 true, 0 false.
	 */
	private byte memoizedIsInitialized = -1;

	@Override
	public final boolean isInitialized() {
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
	public void writeTo(CodedOutputStream output) throws IOException {
		// Empty fields are not written; writeString accepts the field in either String or
		// ByteString form.
		if ((this.getFirstBytes().isEmpty() == false)) {
			GeneratedMessageV3.writeString(output, 1, this.first);
		}
		if ((this.getSecondBytes().isEmpty() == false)) {
			GeneratedMessageV3.writeString(output, 2, this.second);
		}
		this.unknownFields.writeTo(output);
	}

	@Override
	public int getSerializedSize() {
		// Any value other than -1 is taken as the cached size.
		int size = this.memoizedSize;
		if (size != -1) {
			return size;
		}

		size = 0;
		if ((this.getFirstBytes().isEmpty() == false)) {
			size += GeneratedMessageV3.computeStringSize(1, this.first);
		}
		if ((this.getSecondBytes().isEmpty() == false)) {
			size += GeneratedMessageV3.computeStringSize(2, this.second);
		}
		size += this.unknownFields.getSerializedSize();
		this.memoizedSize = size;
		return size;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TextPair)) {
			// Objects that are not TextPair are compared by the superclass rule.
			return super.equals(obj);
		}
		TextPair other = (TextPair) obj;

		boolean result = true;
		result = result && this.getFirst().equals(other.getFirst());
		result = result && this.getSecond().equals(other.getSecond());
		result = result && this.unknownFields.equals(other.unknownFields);
		return result;
	}

	@Override
	public int hashCode() {
		// 0 means not cached, so a hash that works out to 0 is recomputed on each call.
		if (this.memoizedHashCode != 0) {
			return this.memoizedHashCode;
		}
		int hash = 41;
		hash = (19 * hash) + getDescriptor().hashCode();
		// Field numbers are mixed in before each value, so the same string in field 1 or field 2
		// adds differently to the hash.
		hash = (37 * hash) + 1;
		hash = (53 * hash) + this.getFirst().hashCode();
		hash = (37 * hash) + 2;
		hash = (53 * hash) + this.getSecond().hashCode();
		hash = (29 * hash) + this.unknownFields.hashCode();
		this.memoizedHashCode = hash;
		return hash;
	}

	public static TextPair.Builder newBuilder() {
		return defaultInstance.newBuilderForType();
	}

	public TextPair.Builder toBuilder() {
		return newBuilder(this);
	}

	public static TextPair.Builder newBuilder(TextPair prototype) {
		return defaultInstance.newBuilderForType().mergeFrom(prototype);
	}

	public TextPair.Builder newBuilderForType() {
		// A fresh builder already matches the default instance; any other instance is copied in
		// through mergeFrom, which skips its empty fields.
		return this == defaultInstance ? new TextPair.Builder() : (new TextPair.Builder()).mergeFrom(this);
	}

	protected TextPair.Builder newBuilderWithParent(GeneratedMessageV3.BuilderParent parent) {
		return new TextPair.Builder(parent);
	}

	@SuppressWarnings("unused")
	private TextPair(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		// this() sets both fields to "", so a field missing from the input stays empty.
		this();
		if (extensionRegistry == null) {
			throw new NullPointerException();
		}
		int mutable_bitField0_ = 0;
		UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
		try {
			boolean done = false;
			while (!done) {
				// A tag is (field number << 3) | wire type: 10 is field 1 and 18 is field 2, both
				// length-delimited (type 2), and 0 marks the end of input.
				int tag = input.readTag();
				switch (tag) {
				case 0:
					done = true;
					break;
				case 10: {
					this.first = input.readStringRequireUtf8();
					break;
				}
				case 18: {
					this.second = input.readStringRequireUtf8();
					break;
				}
				default: {
					// Unrecognized fields are kept in unknownFields; a false return ends the loop.
					if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
						done = true;
					}
					break;
				}
				}
			}
		} catch (InvalidProtocolBufferException e) {
			// The partially filled message is attached so that Builder.mergeFrom can recover it.
			throw e.setUnfinishedMessage(this);
		} catch (IOException e) {
			throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
		} finally {
			// Runs on errors too, so even a partial message has its unknown fields set.
			this.unknownFields = unknownFields.build();
			this.makeExtensionsImmutable();
		}
	}

	/**
	 * Both fields are empty; newBuilderForType and Builder.mergeFrom compare against this instance
	 * by identity.
	 */
	private static final TextPair defaultInstance = new TextPair();

	public static TextPair getDefaultInstance() {
		return defaultInstance;
	}

	/**
	 * Each parse builds a new message through the private stream constructor.
	 */
	private static final Parser<TextPair> parser = new AbstractParser<TextPair>() {
		public TextPair parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return new TextPair(input, extensionRegistry);
		}

	};

	public static Parser<TextPair> parser() {
		return parser;
	}

	@Override
	public Parser<TextPair> getParserForType() {
		return parser;
	}

	public TextPair getDefaultInstanceForType() {
		return defaultInstance;
	}

	@Override
	protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
		return this.newBuilderWithParent(parent);
	}

}
