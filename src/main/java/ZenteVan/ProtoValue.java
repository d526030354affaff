/*
 * Protobuf message with three fields: a string value (field 1), ReadSession options (field 2) and
 * an int32 priority (field 3), following GeneratedMessageV3 conventions. Bytes are read through
 * PARSER, which calls the stream constructor. The Builder collects field values, and buildPartial
 * copies them into a new instance. Empty strings, absent options and zero priority are never
 * written, and the serialized size and hash code are computed once and cached on the instance.
 */
package ZenteVan;

import com.google.cloud.bigquery.storage.v1.ReadSession;
import com.google.cloud.bigquery.storage.v1.ReadSessionOrBuilder;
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
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

public
final
class ProtoValue
        extends
        GeneratedMessageV3
        implements
        ProtoValueOrBuilder {

    /**
     * Used by Builder.buildPartial, which assigns the fields after construction.
     */
    private ProtoValue(
            GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Defaults for DEFAULT_INSTANCE and the starting state for stream parsing: empty value, zero
     * priority, no options.
     */
    private ProtoValue() {
        value = "";
        priority = 0;
    }

    @Override
    public final
    UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    private ProtoValue(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null extension registry is rejected before any input is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        int mutable_bitField0_ = 0;
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag is (field number << 3) | wire type. 10 is field 1 length-delimited, 18 is
                // field 2 length-delimited, 24 is field 3 varint, and 0 marks the end of input.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {

                        this.value = input.readStringRequireUtf8();
                        break;
                    }
                    case 18: {
                        ReadSession.Builder subBuilder = null;
                        // A repeated occurrence of field 2 is merged into the options already read
                        // rather than replacing them, as protobuf requires for embedded messages.
                        if (options != null) {
                            subBuilder = options.toBuilder();
                        }
                        options = input.readMessage(ReadSession.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(options);
                            options = subBuilder.buildPartial();
                        }

                        break;
                    }
                    case 24: {

                        priority = input.readInt32();
                        break;
                    }
                    default: {
                        // Unrecognised fields are kept in unknownFields; a false return, such as
                        // an end-group tag, stops parsing.
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception so callers can recover what was
            // read.
            throw e.setUnfinishedMessage(this);
        } catch (java.io.IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs even when parsing fails, so unknownFields is never left unset.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return ProtoValueProto.protoValueDescriptor;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return ProtoValueProto.protoValueFieldAccessorTable.ensureFieldAccessorsInitialized(
                ProtoValue.class, Builder.class);
    }

    /**
     * Holds either a String or a ByteString. Each getter converts on demand and stores the
     * converted form, so the cost is paid once per direction.
     */
    private volatile Object value;

    public String getValue() {
        Object ref = value;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            value = s;
            return s;
        }
    }

    public ByteString getValueBytes() {
        Object ref = value;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8((String) ref);
            value = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    private ReadSession options;

    public boolean hasOptions() {
        return options != null;
    }

    /**
     * Never returns null; absent options read as the ReadSession default instance.
     */
    public ReadSession getOptions() {
        return options == null ? ReadSession.getDefaultInstance() : options;
    }
    private int priority;

    public int getPriority() {
        return priority;
    }

    /**
     * -1 means not yet checked. The message has no required fields, so the check always settles on
     * true.
     */
    private byte memoInitialized = -1;

    @Override
    public final boolean isInitialized() {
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
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // Defaults are omitted: an empty value, absent options or zero priority write nothing, so
        // the default instance serializes to no bytes apart from unknown fields.
        if (!getValueBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, this.value);
        }
        if (options != null) {
            output.writeMessage(2, getOptions());
        }
        if (priority != 0) {
            output.writeInt32(3, priority);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not computed. The cache stays valid because a built message is not changed
        // afterwards.
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (!getValueBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, this.value);
        }
        if (options != null) {
            size += CodedOutputStream
                    .computeMessageSize(2, getOptions());
        }
        if (priority != 0) {
            size += CodedOutputStream
                    .computeInt32Size(3, priority);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProtoValue)) {
            // Objects of other types are left to the superclass comparison.
            return super.equals(obj);
        }
        ProtoValue other = (ProtoValue) obj;

        boolean result = true;
        result = result && getValue()
                .equals(other.getValue());
        // Presence of options must match before their contents are compared, so absent options
        // never equal present default options.
        result = result && (hasOptions() == other.hasOptions());
        if (hasOptions()) {
            result = result && getOptions()
                    .equals(other.getOptions());
        }
        result = result && (getPriority()
                == other.getPriority());
        result = result && this.unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed; a hash that happens to equal 0 is recomputed on each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Mixes field numbers with field values. Options contribute only when present, matching
        // equals.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + 1;
        hash = (53 * hash) + getValue().hashCode();
        if (hasOptions()) {
            hash = (37 * hash) + 2;
            hash = (53 * hash) + getOptions().hashCode();
        }
        hash = (37 * hash) + 3;
        hash = (53 * hash) + getPriority();
        hash = (29 * hash) + this.unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static Builder newBuilderDefault() {
        return DEFAULT_INSTANCE.newBuilder();
    }

    public Builder newBuilder() {
        // The default instance gives an empty builder; any other instance gives a builder
        // pre-filled through mergeFromValue.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFromValue(this);
    }

    protected Builder newBuilderWithParent(
            GeneratedMessageV3.BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ProtoValueOrBuilder {
        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return ProtoValueProto.protoValueFieldAccessorTable
                    .ensureFieldAccessorsInitialized(ProtoValue.class,
                            Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * Has an empty body, so no field builder is created eagerly.
         */
        private void maybeForceBuilderInitialization() {
            if (ProtoValue.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ProtoValueProto.protoValueDescriptor;
        }

        public ProtoValue getDefaultInstanceForType() {
            return ProtoValue.getDefaultInstance();
        }

        public ProtoValue build() {
            ProtoValue result = buildPartial();
            // With no required fields, isInitialized is true and this check does not throw.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public ProtoValue buildPartial() {
            ProtoValue result = new ProtoValue(this);
            result.value = value;
            // Takes options from the nested field builder when one exists, otherwise from the
            // plain field.
            if (optionsBuilder == null) {
                result.options = options;
            } else {
                result.options = optionsBuilder.build();
            }
            result.priority = priority;
            onBuilt();
            return result;
        }

        public Builder cloneBuilder() {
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
            if (other instanceof ProtoValue) {
                return mergeFromValue((ProtoValue) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFromValue(ProtoValue other) {
            // Merging the default instance changes nothing, so the method returns at once.
            if (other == ProtoValue.getDefaultInstance()) {
                return this;
            }
            // Follows proto3 merge rules: empty strings and zero priority in other do not
            // overwrite. Merging {value "", priority 5} into {value "a", priority 1} gives "a" and
            // 5.
            if (!other.getValue().isEmpty()) {
                value = other.value;
                onChanged();
            }
            if (other.hasOptions()) {
                mergeOptions(other.getOptions());
            }
            if (other.getPriority() != 0) {
                setPriority(other.getPriority());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            ProtoValue parsedMessage = null;
            try {
                // If parsing fails, the partial message is still merged in the finally block
                // before the unwrapped IOException propagates.
                parsedMessage =
                        (ProtoValue) PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ProtoValue) e.getUnfinishedMessage();
                throw e.unwrapIOException();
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
            // Null is rejected; use an empty string to clear the value.
            if (value == null) {
                throw new NullPointerException();
            }

            this.value = value;
            onChanged();
            return this;
        }

        private ReadSession options = null;
        private SingleFieldBuilderV3<
                ReadSession, ReadSession.Builder, ReadSessionOrBuilder> optionsBuilder;

        public Builder setOptions(ReadSession value) {
            if (optionsBuilder == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                options = value;
                onChanged();
            } else {
                optionsBuilder.setMessage(value);
            }

            return this;
        }

        public Builder mergeOptions(ReadSession value) {
            if (optionsBuilder == null) {
                // Combines the new options field by field with existing ones instead of replacing
                // them; with no existing options, the argument is stored as is.
                if (options != null) {
                    options = ReadSession.newBuilder(options).mergeFrom(value).buildPartial();
                } else {
                    options = value;
                }
                onChanged();
            } else {
                optionsBuilder.mergeFrom(value);
            }

            return this;
        }

        private int priority;

        public Builder setPriority(int value) {

            priority = value;
            onChanged();
            return this;
        }

        public final Builder setUnknownFields(
                UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFields(unknownFields);
        }

        public final Builder mergeUnknownFields(
                UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        @Override
        public Builder clone() {
            return cloneBuilder();
        }
    }

    /**
     * Shared empty message returned by every getDefaultInstance variant and compared by identity
     * in newBuilder and mergeFromValue.
     */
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

    /**
     * Parses into a fresh instance through the stream constructor; on error the exception carries
     * the partial message.
     */
    private static final Parser<ProtoValue>
            PARSER = new AbstractParser<ProtoValue>() {
        public ProtoValue parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ProtoValue(input, extensionRegistry);
        }

    };

    @Override
    public Parser<ProtoValue> getParserForType() {
        return PARSER;
    }

    /**
     * Builder attached to a parent so that changes can notify an enclosing builder.
     */
    @Override
    protected Message.Builder newBuilderForType(
            GeneratedMessageV3.BuilderParent arg0) {
        return newBuilderWithParent(
                arg0);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilderDefault();
    }

    @Override
    public Builder toBuilder() {
        return newBuilder();
    }

    @Override
    public ProtoValue getDefaultInstanceForType() {
        return getDefaultInstanceValue();
    }

}
