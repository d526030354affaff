package ZenteVan;

import java.util.ArrayList;
import java.util.List;

public class FieldTypeList {
   public   static FieldTypeList fromArrowType(SizeTableBase arrowType) throws Exception {
      if (arrowType instanceof NullType) {
         return new FieldTypeList(new ArrayList());
      } else if (arrowType instanceof IntegerEncodingType) {
         return withType(ColumnType.fixedWidth(((IntegerEncodingType)arrowType).getBitWidth()));
      } else {
         short code;
         if (arrowType instanceof FloatingPointType) {
            code = ((FloatingPointType)arrowType).getPrecision();
            int bitWidth;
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

            return withType(ColumnType.fixedWidth(bitWidth));
         } else if (!(arrowType instanceof ColumnTypeMapper) && !(arrowType instanceof ListType)) {
            if (arrowType instanceof SizeTable) {
               return withType(ColumnType.bitBuffer());
            } else if (arrowType instanceof DecimalType) {
               return withType(ColumnType.fixedWidth(128));
            } else if (arrowType instanceof DateType) {
               code = ((DateType)arrowType).getUnit();
               switch(code) {
                  case 0:
                     return withType(ColumnType.fixedWidth(32));
                  case 1:
                     return withType(ColumnType.fixedWidth(64));
                  default:
                     throw ExceptionFactory.create((new ErrorInfo2("Unknown date unit " + code)));
               }
            } else if (arrowType instanceof TimeVectorReader) {
               return withType(ColumnType.fixedWidth(((TimeVectorReader)arrowType).getBitWidth()));
            } else if (!(arrowType instanceof UnitTypeReader) && !(arrowType instanceof BinaryType)) {
               IntervalReader interval;
               ArrayList buffers;
               if (arrowType instanceof IntervalReader) {
                  interval = (IntervalReader)arrowType;
                  switch(interval.getUnit()) {
                     case 0:
                        return withType(ColumnType.fixedWidth(32));
                     case 1:
                        return withType(ColumnType.fixedWidth(64));
                     case 2:
                        return withType(ColumnType.fixedWidth(128));
                     default:
                        throw ExceptionFactory.create((new ErrorInfo2("Unknown interval unit " + interval.getUnit())));
                  }
               } else if (!(arrowType instanceof BitDepthCodec) && !(arrowType instanceof TimestampType) && !(arrowType instanceof DurationType)) {
                  if (!(arrowType instanceof MapType) && !(arrowType instanceof ArrowTypeReader)) {
                     if (arrowType instanceof UnionTypeReader) {
                        UnionTypeReader union = (UnionTypeReader)arrowType;
                        buffers = new ArrayList();
                        switch(union.getMode()) {
                           case 0:
                              buffers.add(ColumnType.typeIdBuffer());
                              break;
                           case 1:
                              // the buffer layout of this mode depends on the version
                              int version = arrowType.version.value();
                              if (version == 4) {
                                 buffers.add(ColumnType.typeIdBuffer());
                                 buffers.add(ColumnType.offsetBuffer());
                              } else if (version == 3) {
                                 buffers.add(ColumnType.validityBuffer());
                                 buffers.add(ColumnType.typeIdBuffer());
                                 buffers.add(ColumnType.offsetBuffer());
                              } else if (version == 2) {
                                 buffers.add(ColumnType.typeIdBuffer());
                              }
                              break;
                           default:
                              throw ExceptionFactory.create((new ErrorInfo2("Unsupported Union Mode: " + union.getMode())));
                        }

                        return new FieldTypeList(buffers);
                     } else if (arrowType instanceof FixedSizeBinaryType) {
                        FixedSizeBinaryType fixedSize = (FixedSizeBinaryType)arrowType;
                        return withType(new ColumnType(1, fixedSize.getByteWidth() * 8));
                     } else if (!(arrowType instanceof ExtensionType) && !(arrowType instanceof OpaqueType)) {
                        throw ExceptionFactory.create((new ErrorInfo2("Unsupported type: " + arrowType.getClass().getName())));
                     } else {
                        return defaultTypes();
                     }
                  } else {
                     buffers = new ArrayList();
                     buffers.add(ColumnType.validityBuffer());
                     return new FieldTypeList(buffers);
                  }
               } else {
                  buffers = new ArrayList();
                  buffers.add(ColumnType.validityBuffer());
                  buffers.add(ColumnType.offsetBuffer());
                  return new FieldTypeList(buffers);
               }
            } else {
               return withType(ColumnType.fixedWidth(64));
            }
         } else {
            return defaultTypes();
         }
      }
   }

   private final List<ColumnType> types;
   public int size() {
      return this.types.size();
   }

   private FieldTypeList(List<ColumnType> types) {
      this.types = types;
   }

   private static FieldTypeList defaultTypes() throws SqlException {
      ArrayList buffers = new ArrayList();
      buffers.add(ColumnType.validityBuffer());
      buffers.add(ColumnType.offsetBuffer());
      buffers.add(ColumnType.dataBuffer());
      return new FieldTypeList(buffers);
   }

   private static FieldTypeList withType(ColumnType type) {
      ArrayList buffers = new ArrayList();
      buffers.add(ColumnType.validityBuffer());
      buffers.add(type);
      return new FieldTypeList(buffers);
   }
}
