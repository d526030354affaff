/*
 * Maps a column type object to the ordered list of buffer layouts a column of that type uses. Most
 * types get a validity buffer followed by one type-specific buffer. Some get validity, offset and
 * data buffers, some validity and offsets, some validity alone, and union types depend on their
 * mode. A type that matches no branch, and any unsupported precision, unit or mode code, raises an
 * error built by ExceptionFactory.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

public class FieldTypeList {
   /**
    * The instanceof tests run in a fixed order, so an object matching several checks gets the
    * layout of the first one. Example: a FloatingPointType with precision 1 yields a validity
    * buffer plus a 32-bit fixed-width buffer.
    */
   public   static FieldTypeList fromArrowType(SizeTableBase arrowType) throws Exception {
      if (arrowType instanceof NullType) {
         // A null type has no buffers at all, so size() returns 0.
         return new FieldTypeList(new ArrayList());
      } else if (arrowType instanceof IntegerEncodingType) {
         return withType(BufferLayout.fixedWidth(((IntegerEncodingType)arrowType).getBitWidth()));
      } else {
         short code;
         if (arrowType instanceof FloatingPointType) {
            code = ((FloatingPointType)arrowType).getPrecision();
            int bitWidth;
            // Precision codes 0, 1 and 2 map to 16, 32 and 64 bits; any other code is rejected.
            switch(code) {
               case 0:
                  bitWidth = 16;
                  break;
               case 1:
                  bitWidth = 32;
                  break;
               case 2:
                  bitWidth = 64;
                  break;
               default:
                  throw ExceptionFactory.create((new ErrorInfo2("Unsupported Precision: " + code)));
            }

            return withType(BufferLayout.fixedWidth(bitWidth));
         } else if (!(arrowType instanceof ColumnTypeMapper) && !(arrowType instanceof FixedLengthTypeReader)) {
            if (arrowType instanceof SizeTable) {
               return withType(BufferLayout.bitBuffer());
            } else if (arrowType instanceof DecimalType) {
               // Decimals always use a 128-bit slot, whatever other properties the type has.
               return withType(BufferLayout.fixedWidth(128));
            } else if (arrowType instanceof DateType) {
               code = ((DateType)arrowType).getUnit();
               switch(code) {
                  case 0:
                     return withType(BufferLayout.fixedWidth(32));
                  case 1:
                     return withType(BufferLayout.fixedWidth(64));
                  default:
                     throw ExceptionFactory.create((new ErrorInfo2("Unknown date unit " + code)));
               }
            } else if (arrowType instanceof IntType) {
               return withType(BufferLayout.fixedWidth(((IntType)arrowType).getBitWidth()));
            } else if (!(arrowType instanceof UnitTypeReader) && !(arrowType instanceof ArrowTypeReader)) {
               IntervalReader interval;
               ArrayList buffers;
               if (arrowType instanceof IntervalReader) {
                  interval = (IntervalReader)arrowType;
                  // Interval units 0, 1 and 2 give 32-, 64- and 128-bit slots; the unit is read
                  // again to build the error message.
                  switch(interval.readUnit()) {
                     case 0:
                        return withType(BufferLayout.fixedWidth(32));
                     case 1:
                        return withType(BufferLayout.fixedWidth(64));
                     case 2:
                        return withType(BufferLayout.fixedWidth(128));
                     default:
                        throw ExceptionFactory.create((new ErrorInfo2("Unknown interval unit " + interval.readUnit())));
                  }
               } else if (!(arrowType instanceof BitDepthCodec) && !(arrowType instanceof TimestampType) && !(arrowType instanceof DurationType)) {
                  // StructType and FixedSizeListTypeReader get only a validity buffer.
                  if (!(arrowType instanceof StructType) && !(arrowType instanceof FixedSizeListTypeReader)) {
                     if (arrowType instanceof UnionTypeReader) {
                        UnionTypeReader union = (UnionTypeReader)arrowType;
                        buffers = new ArrayList();
                        // Union layouts have no leading validity buffer except in mode 1 with
                        // version 3. In mode 1, version 4 gives type ids and offsets, version 3
                        // puts validity in front of both, version 2 gives type ids only, and any
                        // other version leaves the list empty.
                        switch(union.readMode()) {
                           case 0:
                              buffers.add(BufferLayout.typeIdBuffer());
                              break;
                           case 1:
                              // the buffer layout of this mode depends on the version
                              int version = arrowType.version;
                              if (version == 4) {
                                 buffers.add(BufferLayout.typeIdBuffer());
                                 buffers.add(BufferLayout.offsetBuffer());
                              } else if (version == 3) {
                                 buffers.add(BufferLayout.validityBuffer());
                                 buffers.add(BufferLayout.typeIdBuffer());
                                 buffers.add(BufferLayout.offsetBuffer());
                              } else if (version == 2) {
                                 buffers.add(BufferLayout.typeIdBuffer());
                              }
                              break;
                           default:
                              throw ExceptionFactory.create((new ErrorInfo2("Unsupported Union Mode: " + union.readMode())));
                        }

                        return new FieldTypeList(buffers);
                     } else if (arrowType instanceof FixedSizeBinaryType) {
                        FixedSizeBinaryType fixedSize = (FixedSizeBinaryType)arrowType;
                        // The slot width in bits is the byte width times 8; a byte width of 16
                        // gives 128 bits.
                        return withType(new BufferLayout(1, fixedSize.getByteWidth() * 8));
                     } else if (!(arrowType instanceof ExtensionType) && !(arrowType instanceof OpaqueType)) {
                        throw ExceptionFactory.create((new ErrorInfo2("Unsupported type: " + arrowType.getClass().getName())));
                     } else {
                        // Extension and opaque types get the default validity, offset and data
                        // layout.
                        return defaultTypes();
                     }
                  } else {
                     buffers = new ArrayList();
                     buffers.add(BufferLayout.validityBuffer());
                     return new FieldTypeList(buffers);
                  }
               } else {
                  buffers = new ArrayList();
                  buffers.add(BufferLayout.validityBuffer());
                  buffers.add(BufferLayout.offsetBuffer());
                  return new FieldTypeList(buffers);
               }
            } else {
               return withType(BufferLayout.fixedWidth(64));
            }
         } else {
            return defaultTypes();
         }
      }
   }

   /**
    * Layouts in buffer order, stored as passed to the constructor without copying.
    */
   private final List<BufferLayout> types;
   public int size() {
      return this.types.size();
   }

   private FieldTypeList(List<BufferLayout> types) {
      this.types = types;
   }

   /**
    * Three buffers, in this order: validity, offsets, data.
    */
   private static FieldTypeList defaultTypes() throws SqlException {
      ArrayList buffers = new ArrayList();
      buffers.add(BufferLayout.validityBuffer());
      buffers.add(BufferLayout.offsetBuffer());
      buffers.add(BufferLayout.dataBuffer());
      return new FieldTypeList(buffers);
   }

   /**
    * The validity buffer always comes first, then the single given layout.
    */
   private static FieldTypeList withType(BufferLayout type) {
      ArrayList buffers = new ArrayList();
      buffers.add(BufferLayout.validityBuffer());
      buffers.add(type);
      return new FieldTypeList(buffers);
   }
}
