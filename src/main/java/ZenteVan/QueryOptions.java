/*
 * Immutable protocol buffer message with three fields: an int32 kind (field 1), a UTF-8 text
 * (field 2) and a repeated list of Any messages called items (field 3). Instances come either from
 * the stream-parsing constructor through PARSER or from Builder.buildPartial. The Builder collects
 * values, merges other instances field by field, and hands its item list over to the built
 * message. Fields that hold their default (0, empty text, no items) are skipped when writing and
 * when sizing. Text is held as a String or a ByteString and converted lazily on access.
 */
package ZenteVan;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.Any;
import com.google.protobuf.AnyOrBuilder;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryOptions extends GeneratedMessageV3 implements QueryOptionsOrBuilder {
   /**
    * Only buildPartial assigns this, and it sets 0; the parsing constructor tracks list ownership
    * in a local variable instead.
    */
   private int bitField;
   private int kind;
   /**
    * Holds either a String or a ByteString. It is volatile so that a representation swapped in by
    * getText or getTextBytes is visible to other threads.
    */
   private volatile Object text;
   private List<Any> items;
   /**
    * Tri-state cache for isInitialized: -1 means unknown, 0 means false, 1 means true.
    */
   private byte memoizedIsInitialized = -1;
   /**
    * Shared empty message; toBuilder and mergeFrom compare against it by identity to skip work.
    */
   private static final QueryOptions DEFAULT_INSTANCE = new QueryOptions();
   /**
    * Each parse builds a fresh message through the stream constructor, and parse errors carry the
    * partly filled message.
    */
   private static final Parser<QueryOptions> PARSER = new AbstractParser<QueryOptions>() {
      public QueryOptions parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new QueryOptions(input, extensionRegistry);
      }

   };

   private QueryOptions(GeneratedMessageV3.Builder<?> builder) {
      super(builder);
   }

   /**
    * Starts every field at its default, so the parsing constructor only overwrites fields that
    * appear on the wire.
    */
   private QueryOptions() {
      this.kind = 0;
      this.text = "";
      this.items = Collections.emptyList();
   }

   @Override
   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   private QueryOptions(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // A null registry is rejected before any bytes are consumed.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         // Bit 4 records that items now points at an ArrayList this parse created. The list is
         // therefore created once, and it is frozen in finally.
         int mutableBits = 0;
         boolean done = false;
         UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

         try {
            while(!done) {
               int tag = input.readTag();
               // Protobuf tags are (field number << 3) | wire type: 8 is field 1 as a varint, 18
               // is field 2 and 26 is field 3 as length-delimited values, and 0 means end of
               // input.
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 8:
                  // If kind appears more than once, the last value read wins.
                  this.kind = input.readInt32();
                  break;
               case 18:
                  // Invalid UTF-8 throws here and aborts the parse.
                  this.text = input.readStringRequireUtf8();
                  break;
               case 26:
                  // The first items tag swaps the shared empty list for a mutable one; later tags
                  // append to that list.
                  if ((mutableBits & 4) != 4) {
                     this.items = new ArrayList<>();
                     mutableBits |= 4;
                  }

                  this.items.add(input.readMessage(Any.parser(), extensionRegistry));
                  break;
               default:
                  // Unknown tags are kept in unknownFields so they are written out again by
                  // writeTo. A false return ends the loop.
                  if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (InvalidProtocolBufferException e) {
            // Attaching this partly filled message lets callers such as Builder.mergeFrom keep the
            // fields read before the failure.
            throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
            // Plain I/O errors are wrapped so callers only ever see
            // InvalidProtocolBufferException.
            throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
         } finally {
            // This runs even when parsing fails, so an unfinished message also gets an
            // unmodifiable list and its unknown fields.
            if ((mutableBits & 4) == 4) {
               this.items = Collections.unmodifiableList(this.items);
            }

            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return QueryOptionsProto.queryOptionsDescriptor;
   }

   @Override
   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return QueryOptionsProto.queryOptionsFieldAccessorTable.ensureFieldAccessorsInitialized(QueryOptions.class, QueryOptions.Builder.class);
   }

   public int getKind() {
      return this.kind;
   }

   public String getText() {
      Object value;
      // Reads the field once into a local, so a concurrent swap cannot change its type between the
      // instanceof check and the cast. A ByteString is decoded and cached as a String, so later
      // calls skip the decode.
      if ((value = this.text) instanceof String) {
         return (String)value;
      } else {
         String decoded = ((ByteString)value).toStringUtf8();
         this.text = decoded;
         return decoded;
      }
   }

   public ByteString getTextBytes() {
      Object value;
      if ((value = this.text) instanceof String) {
         // Caches the UTF-8 bytes in place of the String, so writeTo and getSerializedSize, which
         // both call this, encode only once.
         ByteString bytes = ByteString.copyFromUtf8((String)value);
         this.text = bytes;
         return bytes;
      } else {
         return (ByteString)value;
      }
   }

   public List<Any> getItemsList() {
      return this.items;
   }

   public int getItemsCount() {
      return this.items.size();
   }

   @Override
   public final boolean isInitialized() {
      byte initialized;
      // The shown code only ever stores 1 here, so this always ends up returning true.
      if ((initialized = this.memoizedIsInitialized) == 1) {
         return true;
      } else if (initialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Default values are omitted, so kind 0 and empty text write nothing; an all-default message
      // serializes only its unknown fields.
      if (this.kind != 0) {
         output.writeInt32(1, this.kind);
      }

      if (!this.getTextBytes().isEmpty()) {
         // this.text is passed as it is; after the getTextBytes call above it holds the ByteString
         // form.
         GeneratedMessageV3.writeString(output, 2, this.text);
      }

      // Items are written in list order, each as a length-delimited field 3.
      for(int index = 0; index < this.items.size(); ++index) {
         output.writeMessage(3, this.items.get(index));
      }

      this.unknownFields.writeTo(output);
   }

   @Override
   public int getSerializedSize() {
      int size;
      // -1 means the size has not been computed yet.
      if ((size = this.memoizedSize) != -1) {
         return size;
      } else {
         // This must mirror writeTo exactly, with the same skipped defaults and the same fields,
         // or the size will not match the bytes written. For example, kind 5 and text "ab" give 2
         // + 4 = 6 bytes, before items and unknown fields.
         size = 0;
         if (this.kind != 0) {
            size += CodedOutputStream.computeInt32Size(1, this.kind);
         }

         if (!this.getTextBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.text);
         }

         for(int index = 0; index < this.items.size(); ++index) {
            size += CodedOutputStream.computeMessageSize(3, this.items.get(index));
         }

         size += this.unknownFields.getSerializedSize();
         // Cached because a built message does not change.
         this.memoizedSize = size;
         return size;
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof QueryOptions)) {
         // Objects that are not QueryOptions fall back to the base comparison.
         return super.equals(obj);
      } else {
         QueryOptions other = (QueryOptions)obj;
         // Text is compared in decoded form, so a String and a ByteString with the same content
         // count as equal.
         boolean result = this.getKind() == other.getKind();
         result = result && this.getText().equals(other.getText());
         result = result && this.getItemsList().equals(other.getItemsList());
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   @Override
   public int hashCode() {
      // 0 means not yet computed, so a hash that truly comes out as 0 is recomputed on every call.
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         // Mixes in the descriptor and then, for each field, its number and its value. Kind and
         // text are always included; items only when the list is non-empty, which matches equals
         // for empty lists.
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getKind();
         hash = 37 * hash + 2;
         hash = 53 * hash + this.getText().hashCode();
         if (this.getItemsCount() > 0) {
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getItemsList().hashCode();
         }

         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   public static QueryOptions parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageV3.parseWithIOException(PARSER, input);
   }

   public QueryOptions.Builder newBuilderForType() {
      return newBuilder();
   }

   public static QueryOptions.Builder newBuilder() {
      // Starts from the default instance, which toBuilder turns into a fresh empty builder.
      return DEFAULT_INSTANCE.toBuilder();
   }

   public QueryOptions.Builder toBuilder() {
      // Any other instance is copied in through mergeFrom, so only its non-default fields carry
      // over.
      return this == DEFAULT_INSTANCE ? new QueryOptions.Builder() : (new QueryOptions.Builder()).mergeFrom(this);
   }

   protected QueryOptions.Builder newBuilderWithParent(GeneratedMessageV3.BuilderParent parent) {
      return new QueryOptions.Builder(parent);
   }

   public static QueryOptions getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public Parser<QueryOptions> getParserForType() {
      return PARSER;
   }

   public QueryOptions getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   @Override
   protected Message.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return this.newBuilderWithParent(parent);
   }

   /**
    * Mutable counterpart of the message. The item list lives either in items or inside
    * itemsBuilder; once getItemsFieldBuilder runs, items is set to null.
    */
   public static final class Builder extends GeneratedMessageV3.Builder<QueryOptions.Builder> implements QueryOptionsOrBuilder {
      /**
       * Bit 4 set means items is a mutable ArrayList owned by this builder. When it is clear, the
       * list may be shared or unmodifiable and must be copied before adding.
       */
      private int bitField;
      private int kind;
      private Object text;
      private List<Any> items;
      /**
       * Created lazily; once it exists it owns the item list.
       */
      private RepeatedFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> itemsBuilder;

      @Override
      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return QueryOptionsProto.queryOptionsFieldAccessorTable.ensureFieldAccessorsInitialized(QueryOptions.class, QueryOptions.Builder.class);
      }

      private Builder() {
         this.text = "";
         this.items = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.text = "";
         this.items = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         // When the library flag is set, the item field builder is created eagerly.
         if (QueryOptions.alwaysUseFieldBuilders) {
            this.getItemsFieldBuilder();
         }

      }

      @Override
      public Descriptors.Descriptor getDescriptorForType() {
         return QueryOptionsProto.queryOptionsDescriptor;
      }

      public QueryOptions getDefaultInstanceForType() {
         return QueryOptions.getDefaultInstance();
      }

      public QueryOptions build() {
         QueryOptions result;
         // isInitialized always returns true for this message, so this check never throws.
         if (!(result = this.buildPartial()).isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      public QueryOptions buildPartial() {
         QueryOptions result = new QueryOptions(this);
         // These fields have no presence bits, so the result's bitField stays 0.
         int resultBits = 0;
         result.kind = this.kind;
         result.text = this.text;
         if (this.itemsBuilder == null) {
            // Freezes the builder's own list and clears bit 4 (-5 is ~4) so the built message can
            // share it. Any later add in this builder copies the list first through
            // ensureItemsIsMutable.
            if ((this.bitField & 4) == 4) {
               this.items = Collections.unmodifiableList(this.items);
               this.bitField &= -5;
            }

            result.items = this.items;
         } else {
            result.items = this.itemsBuilder.build();
         }

         result.bitField = resultBits;
         this.onBuilt();
         return result;
      }

      public QueryOptions.Builder copy() {
         return (QueryOptions.Builder)super.clone();
      }

      @Override
      public QueryOptions.Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (QueryOptions.Builder)super.setField(field, value);
      }

      @Override
      public QueryOptions.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (QueryOptions.Builder)super.addRepeatedField(field, value);
      }

      public QueryOptions.Builder mergeFrom(Message other) {
         if (other instanceof QueryOptions) {
            return this.mergeFrom((QueryOptions)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      public QueryOptions.Builder mergeFrom(QueryOptions other) {
         // Identity check: merging the default instance changes nothing.
         if (other == QueryOptions.getDefaultInstance()) {
            return this;
         } else {
            // Only non-default values overwrite, so a kind of 0 or an empty text in other never
            // clears this builder's values.
            if (other.getKind() != 0) {
               this.setKind(other.getKind());
            }

            if (!other.getText().isEmpty()) {
               // Copies the raw field, so a ByteString that has not been decoded stays undecoded.
               this.text = other.text;
               this.onChanged();
            }

            if (this.itemsBuilder == null) {
               if (!other.items.isEmpty()) {
                  // An empty local list simply adopts other's immutable list and clears bit 4,
                  // putting off any copy until the next add. Otherwise the local list is made
                  // mutable and appended to; for example, local [a] merged with [b, c] gives [a,
                  // b, c].
                  if (this.items.isEmpty()) {
                     this.items = other.items;
                     this.bitField &= -5;
                  } else {
                     this.ensureItemsIsMutable();
                     this.items.addAll(other.items);
                  }

                  this.onChanged();
               }
            } else if (!other.items.isEmpty()) {
               // With a field builder in use, an empty one is disposed of and replaced, so other's
               // list can be adopted without copying.
               if (this.itemsBuilder.isEmpty()) {
                  this.itemsBuilder.dispose();
                  this.itemsBuilder = null;
                  this.items = other.items;
                  this.bitField &= -5;
                  this.itemsBuilder = QueryOptions.alwaysUseFieldBuilders ? this.getItemsFieldBuilder() : null;
               } else {
                  this.itemsBuilder.addAllMessages(other.items);
               }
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

      @Override
      public QueryOptions.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         QueryOptions parsed = null;

         try {
            // Parses a whole message first and then merges it, so values from the stream overwrite
            // or append by the rules of mergeFrom(QueryOptions).
            parsed = (QueryOptions)QueryOptions.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            // On a parse error the partial message is still merged in finally before the unwrapped
            // exception propagates, so fields read before the error are kept.
            parsed = (QueryOptions)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsed != null) {
               this.mergeFrom(parsed);
            }

         }

         return this;
      }

      public QueryOptions.Builder setKind(int value) {
         this.kind = value;
         this.onChanged();
         return this;
      }

      /**
       * Copies before the first local change, since items may be the empty singleton or another
       * message's unmodifiable list.
       */
      private void ensureItemsIsMutable() {
         if ((this.bitField & 4) != 4) {
            this.items = new ArrayList<>(this.items);
            this.bitField |= 4;
         }

      }

      private RepeatedFieldBuilderV3<Any, Any.Builder, AnyOrBuilder> getItemsFieldBuilder() {
         if (this.itemsBuilder == null) {
            // Hands the current list and its ownership flag to the field builder, then drops the
            // direct reference so that all further access goes through itemsBuilder.
            this.itemsBuilder = new RepeatedFieldBuilderV3<>(this.items, (this.bitField & 4) == 4, this.getParentForChildren(), this.isClean());
            this.items = null;
         }

         return this.itemsBuilder;
      }

      public final QueryOptions.Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (QueryOptions.Builder)super.setUnknownFields(unknownFields);
      }

      public final QueryOptions.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (QueryOptions.Builder)super.mergeUnknownFields(unknownFields);
      }

      @Override
      public QueryOptions.Builder clone() {
         return this.copy();
      }
   }
}
