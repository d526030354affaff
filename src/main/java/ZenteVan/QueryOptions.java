package ZenteVan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryOptions extends uxb implements QueryOptionsOrBuilder {
   private int bitField;
   private int kind;
   private volatile Object text;
   private List<QueryItem> items;
   private byte memoizedIsInitialized = -1;
   private static final QueryOptions DEFAULT_INSTANCE = new QueryOptions();
   private static final jyb<QueryOptions> PARSER = new bxb() {
      public QueryOptions parseMessage(ixb input, rxb extensionRegistry) throws wxb {
         return new QueryOptions(input, extensionRegistry);
      }

      @Override
      public Object b(ixb input, rxb extensionRegistry) throws wxb {
         return this.parseMessage(input, extensionRegistry);
      }
   };

   private QueryOptions(uxb.a<?> builder) {
      super(builder);
   }

   private QueryOptions() {
      this.kind = 0;
      this.text = "";
      this.items = Collections.emptyList();
   }

   @Override
   public final wyb a() {
      return this.e_2;
   }

   private QueryOptions(ixb input, rxb extensionRegistry) throws wxb {
      this();
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         int mutableBits = 0;
         boolean done = false;
         wyb.a unknownFields = wyb.a();

         try {
            while(!done) {
               int tag = input.a();
               switch(tag) {
               case 0:
                  done = true;
                  break;
               case 8:
                  this.kind = input.f();
                  break;
               case 18:
                  this.text = input.k();
                  break;
               case 26:
                  if ((mutableBits & 4) != 4) {
                     this.items = new ArrayList<>();
                     mutableBits |= 4;
                  }

                  this.items.add(input.a(QueryItem.parser(), extensionRegistry));
                  break;
               default:
                  if (!this.b(input, unknownFields, extensionRegistry, tag)) {
                     done = true;
                  }
               }
            }
         } catch (wxb e) {
            throw e.a(this);
         } catch (IOException e) {
            throw (new wxb(e)).a(this);
         } finally {
            if ((mutableBits & 4) == 4) {
               this.items = Collections.unmodifiableList(this.items);
            }

            this.e_2 = unknownFields.a();
            this.ag();
         }

      }
   }

   public static final lxb.a getDescriptor() {
      return QueryOptionsProto.queryOptionsDescriptor;
   }

   @Override
   protected uxb.f av_() {
      return QueryOptionsProto.queryOptionsFieldAccessorTable.a(QueryOptions.class, QueryOptions.Builder.class);
   }

   public int getKind() {
      return this.kind;
   }

   public String getText() {
      Object value;
      if ((value = this.text) instanceof String) {
         return (String)value;
      } else {
         String decoded = ((hxb)value).e();
         this.text = decoded;
         return decoded;
      }
   }

   public hxb getTextBytes() {
      Object value;
      if ((value = this.text) instanceof String) {
         hxb bytes = hxb.a((String)value);
         this.text = bytes;
         return bytes;
      } else {
         return (hxb)value;
      }
   }

   public List<QueryItem> getItemsList() {
      return this.items;
   }

   public int getItemsCount() {
      return this.items.size();
   }

   @Override
   public final boolean h() {
      byte initialized;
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
   public void a(jxb output) throws IOException {
      if (this.kind != 0) {
         output.b(1, this.kind);
      }

      if (!this.getTextBytes().c()) {
         uxb.a(output, 2, this.text);
      }

      for(int index = 0; index < this.items.size(); ++index) {
         output.a(3, this.items.get(index));
      }

      this.e_2.a(output);
   }

   @Override
   public int i() {
      int size;
      if ((size = this.a_3) != -1) {
         return size;
      } else {
         size = 0;
         if (this.kind != 0) {
            size += jxb.e(1, this.kind);
         }

         if (!this.getTextBytes().c()) {
            size += uxb.a(2, this.text);
         }

         for(int index = 0; index < this.items.size(); ++index) {
            size += jxb.c(3, this.items.get(index));
         }

         size += this.e_2.i();
         this.a_3 = size;
         return size;
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof QueryOptions)) {
         return super.equals(obj);
      } else {
         QueryOptions other = (QueryOptions)obj;
         boolean result = this.getKind() == other.getKind();
         result = result && this.getText().equals(other.getText());
         result = result && this.getItemsList().equals(other.getItemsList());
         result = result && this.e_2.equals(other.e_2);
         return result;
      }
   }

   @Override
   public int hashCode() {
      if (this.b_3 != 0) {
         return this.b_3;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getKind();
         hash = 37 * hash + 2;
         hash = 53 * hash + this.getText().hashCode();
         if (this.getItemsCount() > 0) {
            hash = 37 * hash + 3;
            hash = 53 * hash + this.getItemsList().hashCode();
         }

         hash = 29 * hash + this.e_2.hashCode();
         this.b_3 = hash;
         return hash;
      }
   }

   public static QueryOptions parseFrom(ixb input) throws IOException {
      return uxb.a(PARSER, input);
   }

   @Override
   public dyb.a r() {
      return this.newBuilderForType();
   }

   public QueryOptions.Builder newBuilderForType() {
      return newBuilder();
   }

   public static QueryOptions.Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public QueryOptions.Builder toBuilder() {
      return this == DEFAULT_INSTANCE ? new QueryOptions.Builder() : (new QueryOptions.Builder()).mergeFrom(this);
   }

   protected QueryOptions.Builder newBuilderWithParent(uxb.b parent) {
      return new QueryOptions.Builder(parent);
   }

   public static QueryOptions getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public jyb<QueryOptions> o() {
      return PARSER;
   }

   public QueryOptions getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
   }

   @Override
   protected dyb.a b(uxb.b parent) {
      return this.newBuilderWithParent(parent);
   }

   @Override
   public eyb.a s() {
      return this.toBuilder();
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
   public dyb.a q() {
      return this.toBuilder();
   }

   public static final class Builder extends uxb.a implements QueryOptionsOrBuilder {
      private int bitField;
      private int kind;
      private Object text;
      private List<QueryItem> items;
      private myb<QueryItem, QueryItem.Builder, QueryItemOrBuilder> itemsBuilder;

      @Override
      protected uxb.f b() {
         return QueryOptionsProto.queryOptionsFieldAccessorTable.a(QueryOptions.class, QueryOptions.Builder.class);
      }

      private Builder() {
         this.text = "";
         this.items = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private Builder(uxb.b parent) {
         super(parent);
         this.text = "";
         this.items = Collections.emptyList();
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         if (QueryOptions.d_2) {
            this.getItemsFieldBuilder();
         }

      }

      @Override
      public lxb.a c() {
         return QueryOptionsProto.queryOptionsDescriptor;
      }

      public QueryOptions getDefaultInstanceForType() {
         return QueryOptions.getDefaultInstance();
      }

      public QueryOptions build() {
         QueryOptions result;
         if (!(result = this.buildPartial()).h()) {
            throw d(result);
         } else {
            return result;
         }
      }

      public QueryOptions buildPartial() {
         QueryOptions result = new QueryOptions(this);
         int resultBits = 0;
         result.kind = this.kind;
         result.text = this.text;
         if (this.itemsBuilder == null) {
            if ((this.bitField & 4) == 4) {
               this.items = Collections.unmodifiableList(this.items);
               this.bitField &= -5;
            }

            result.items = this.items;
         } else {
            result.items = this.itemsBuilder.e();
         }

         result.bitField = resultBits;
         this.A();
         return result;
      }

      @Override
      public uxb.a i() {
         return this.copy();
      }

      @Override
      public uxb.a d(lxb.f field, Object value) {
         return this.setField(field, value);
      }

      @Override
      public uxb.a c(lxb.f field, Object value) {
         return this.addRepeatedField(field, value);
      }

      @Override
      public uxb.a c(wyb unknownFields) {
         return this.mergeUnknownFields(unknownFields);
      }

      @Override
      public uxb.a d(wyb unknownFields) {
         return this.setUnknownFields(unknownFields);
      }

      public QueryOptions.Builder copy() {
         return (QueryOptions.Builder)super.i();
      }

      public QueryOptions.Builder setField(lxb.f field, Object value) {
         return (QueryOptions.Builder)super.d(field, value);
      }

      public QueryOptions.Builder addRepeatedField(lxb.f field, Object value) {
         return (QueryOptions.Builder)super.c(field, value);
      }

      public QueryOptions.Builder mergeFrom(dyb other) {
         if (other instanceof QueryOptions) {
            return this.mergeFrom((QueryOptions)other);
         } else {
            super.b(other);
            return this;
         }
      }

      public QueryOptions.Builder mergeFrom(QueryOptions other) {
         if (other == QueryOptions.getDefaultInstance()) {
            return this;
         } else {
            if (other.getKind() != 0) {
               this.setKind(other.getKind());
            }

            if (!other.getText().isEmpty()) {
               this.text = other.text;
               this.D();
            }

            if (this.itemsBuilder == null) {
               if (!other.items.isEmpty()) {
                  if (this.items.isEmpty()) {
                     this.items = other.items;
                     this.bitField &= -5;
                  } else {
                     this.ensureItemsIsMutable();
                     this.items.addAll(other.items);
                  }

                  this.D();
               }
            } else if (!other.items.isEmpty()) {
               if (this.itemsBuilder.d()) {
                  this.itemsBuilder.b();
                  this.itemsBuilder = null;
                  this.items = other.items;
                  this.bitField &= -5;
                  this.itemsBuilder = QueryOptions.d_2 ? this.getItemsFieldBuilder() : null;
               } else {
                  this.itemsBuilder.a(other.items);
               }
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

      public QueryOptions.Builder mergeFrom(ixb input, rxb extensionRegistry) throws IOException {
         QueryOptions parsed = null;

         try {
            parsed = (QueryOptions)QueryOptions.PARSER.b(input, extensionRegistry);
         } catch (wxb e) {
            parsed = (QueryOptions)e.a();
            throw e.b();
         } finally {
            if (parsed != null) {
               this.mergeFrom(parsed);
            }

         }

         return this;
      }

      public QueryOptions.Builder setKind(int value) {
         this.kind = value;
         this.D();
         return this;
      }

      private void ensureItemsIsMutable() {
         if ((this.bitField & 4) != 4) {
            this.items = new ArrayList<>(this.items);
            this.bitField |= 4;
         }

      }

      private myb<QueryItem, QueryItem.Builder, QueryItemOrBuilder> getItemsFieldBuilder() {
         if (this.itemsBuilder == null) {
            this.itemsBuilder = new myb<>(this.items, (this.bitField & 4) == 4, this.C(), this.B());
            this.items = null;
         }

         return this.itemsBuilder;
      }

      public final QueryOptions.Builder setUnknownFields(wyb unknownFields) {
         return (QueryOptions.Builder)super.g(unknownFields);
      }

      public final QueryOptions.Builder mergeUnknownFields(wyb unknownFields) {
         return (QueryOptions.Builder)super.c(unknownFields);
      }

      @Override
      public dyb.a f(wyb unknownFields) {
         return this.setUnknownFields(unknownFields);
      }

      @Override
      public dyb.a e(lxb.f field, Object value) {
         return this.addRepeatedField(field, value);
      }

      @Override
      public dyb.a f(lxb.f field, Object value) {
         return this.setField(field, value);
      }

      @Override
      public dyb.a c(ixb input, rxb extensionRegistry) throws IOException {
         return this.mergeFrom(input, extensionRegistry);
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
      public dyb.a c(dyb other) {
         return this.mergeFrom(other);
      }

      @Override
      public eyb.a d(ixb input, rxb extensionRegistry) throws IOException {
         return this.mergeFrom(input, extensionRegistry);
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
      public axb.a e(ixb input, rxb extensionRegistry) throws IOException {
         return this.mergeFrom(input, extensionRegistry);
      }

      @Override
      public zwb.a e(wyb unknownFields) {
         return this.mergeUnknownFields(unknownFields);
      }

      @Override
      public zwb.a b(ixb input, rxb extensionRegistry) throws IOException {
         return this.mergeFrom(input, extensionRegistry);
      }

      @Override
      public zwb.a b(dyb other) {
         return this.mergeFrom(other);
      }

      @Override
      public zwb.a j() {
         return this.copy();
      }

      @Override
      public axb.a n() {
         return this.copy();
      }

      @Override
      public Object clone() throws CloneNotSupportedException {
         return this.copy();
      }
   }
}
