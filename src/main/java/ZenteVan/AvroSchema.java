/*
 * Maps Avro primitive type names to shared schema instances and, when a JSON property object
 * carries a string "logicalType", to a PrimitiveAvroSchema annotated with that logical type and,
 * for decimals, a precision and scale. parsePrimitive picks the base schema by name, falls back on
 * the JSON element type for names that are not primitive, then asks parseLogicalType to check the
 * annotation against the base type. A logical annotation that is unknown, mismatched or malformed
 * falls back to the plain base schema instead of raising an error. Static field order matters:
 * typeNames must exist before the schema constants are built, and those constants before
 * schemasByJsonType.
 */
package ZenteVan;

import java.util.HashMap;

public
abstract class AvroSchema {

    public
    final
    AvroType type;


    /**
     * Read from typeNames by the constructors, so CLong gives "long" and Records gives "record".
     */
    public final String typeName;

    public final LogicalType logicalType;

    /**
     * Precision and scale stay -1 unless the logical type is Decimal.
     */
    public final int precision;

    public final int scale;


    /**
     * Fallback used when a property name is not a primitive type: JSON numbers map to int, and
     * objects and arrays map to string. Element types not listed here make parsePrimitive throw.
     */
    static private HashMap<Element, AvroSchema> buildSchemaByJsonType() {
        HashMap<Element, AvroSchema> ht =
                new HashMap<>();
        ht.put(Element.CString, STRING_SCHEMA);
        ht.put(Element.Number, INT_SCHEMA);
        ht.put(Element.Boolean, BOOLEAN_SCHEMA);
        ht.put(Element.Null, NULL_SCHEMA);
        ht.put(Element.Object, STRING_SCHEMA);
        ht.put(Element.Array, STRING_SCHEMA);
        return ht;
    }

    /**
     * Declared above the schema constants so that it is filled before they are constructed. Each
     * AvroSchema constructor reads this map, and any subclass constructor must call one of them.
     */
    private
    static
    final
    HashMap<AvroType, String> typeNames =
            buildTypeNames();

    private static HashMap<AvroType, String> buildTypeNames() {
        HashMap<AvroType, String> ht = new HashMap<AvroType, String>();
        ht.put(AvroType.Null, "null");
        ht.put(AvroType.Boolean, "boolean");
        ht.put(AvroType.Int, "int");
        ht.put(AvroType.CLong, "long");
        ht.put(AvroType.CFloat, "float");
        ht.put(AvroType.Double, "double");
        ht.put(AvroType.Bytes, "bytes");
        ht.put(AvroType.CString, "string");
        ht.put(AvroType.Records, "record");
        ht.put(AvroType.Enums, "enum");
        ht.put(AvroType.Arrays, "array");
        ht.put(AvroType.Maps, "map");
        ht.put(AvroType.Fixed, "fixed");
        ht.put(AvroType.Unions, "union");
        return ht;
    }


    /**
     * Returns the logical type that is valid for schemaType. For a valid decimal it writes
     * precision into outValues[0] and scale into outValues[1]; in every other case both stay -1.
     */
    static
    LogicalType parseLogicalType(AvroType schemaType,
                                 PropertyMap props,
                                 int[] outValues) {
        // outValues needs at least two slots. Setting them first means every early return below
        // leaves -1 in both.
        outValues[0] = -1;
        outValues[1] = -1;

        int precision, scale;
        LogicalType logicalType = LogicalType.None;
        AttributeBase baseType;
        AttributeBase logicalTypeValue;
        logicalTypeValue = props.lookup("logicalType");
        // A missing or non-string "logicalType" means no logical type.
        if (logicalTypeValue == null ||
                logicalTypeValue.getType() != Element.CString) {
            return logicalType;
        }

        String logicalTypeName = logicalTypeValue.getValue();


        // decimal is accepted on both bytes and fixed; the other names are matched per base type
        // below.
        if (schemaType == AvroType.Bytes ||
                schemaType == AvroType.Fixed) {
            if ("decimal".equals(logicalTypeName)) {
                baseType = props.lookup("precision");


                AttributeBase scaleAtt = props.lookup("scale");


                // precision is required and must be a JSON number that parses as an int.
                if (baseType == null ||
                        baseType.getType() != Element.Number) {
                    // caller will construct AvroSchema with base type only.
                    return LogicalType.None;
                }

                try {
                    precision = Integer.parseInt(baseType.getValue());
                } catch (Exception ignored) {
                    // caller will construct AvroSchema with base type only.
                    return LogicalType.None;
                }


                // scale is optional and defaults to 0, but if present it must be a numeric int.
                if (scaleAtt != null &&
                        scaleAtt.getType() != Element.Number) {
                    return LogicalType.None;
                }
                scale = 0;
                try {
                    if (scaleAtt != null) {
                        scale = Integer.parseInt(scaleAtt.getValue());
                    }
                } catch (Exception ignored) {
                    return LogicalType.None;
                }

                // For example, precision 10 with scale 2 is accepted. Precision 5 with scale 6,
                // precision 0, or a negative scale fall back to None.
                if ((precision <= 0) ||
                        scale < 0 ||
                        scale > precision) {
                    return LogicalType.None;
                }

                outValues[0] = precision;
                outValues[1] = scale;
                logicalType = LogicalType.Decimal;
            }
            else if (schemaType == AvroType.Bytes &&
                    "big-decimal".equals(logicalTypeName)) {
                logicalType = LogicalType.BigDecimal;
            }
            else if (schemaType == AvroType.Fixed) {
                if ("duration".equals(logicalTypeName)) {
                    logicalType = LogicalType.Duration;
                }
                else if ("uuid".equals(logicalTypeName)) {
                    logicalType = LogicalType.Uuid;
                }
            }
        }
        else if (schemaType == AvroType.CString) {
            if ("uuid".equals(logicalTypeName)) {
                logicalType = LogicalType.Uuid;
            }
        }
        else if (schemaType == AvroType.Int) {
            if ("date".equals(logicalTypeName)) {
                logicalType = LogicalType.CDate;
            }
            else if ("time-millis".equals(logicalTypeName)) {
                logicalType = LogicalType.TimeMillis;
            }
        }
        else if (schemaType == AvroType.CLong) {
            if ("timestamp-micros".equals(logicalTypeName)) {
                logicalType =
                        LogicalType.TimestampMicros;
            }
            else if ("timestamp-millis".equals(logicalTypeName)) {
                logicalType =
                        LogicalType.TimestampMillis;
            }
            else if ("timestamp-nanos".equals(logicalTypeName)) {
                logicalType =
                        LogicalType.TimestampNanos;
            }
            else if ("local-timestamp-micros".equals(logicalTypeName)) {
                logicalType =
                        LogicalType.LocalTimestampMicros;
            }
            else if ("local-timestamp-millis".equals(logicalTypeName)) {
                logicalType =
                        LogicalType.LocalTimestampMillis;
            }
            else if ("local-timestamp-nanos".equals(logicalTypeName)) {
                logicalType =
                        LogicalType.LocalTimestampNanos;
            }
            else if ("time-micros".equals(logicalTypeName)) {
                logicalType = LogicalType.TimeMicros;
            }
        }

        return logicalType;
    }

    /**
     * Resolves a primitive schema by name. base, when it is a JSON object, may add a logical type;
     * it is optional, and null skips that step.
     */
    static
    AvroSchema parsePrimitive(String propertyName,
                              Element type,
                              AttributeBase base)
            throws SqlException {

        AvroSchema schema;
        LogicalType logicalType;
        int precision, scale;
        logicalType = LogicalType.None;
        precision = -1;
        scale = -1;
        schema = null;
        if ("null".equals(propertyName)) {
            schema = NULL_SCHEMA;
        }
        else if ("boolean".equals(propertyName)) {
            schema = BOOLEAN_SCHEMA;
        }
        else if ("int".equals(propertyName)) {
            schema = INT_SCHEMA;
        }
        else if ("long".equals(propertyName)) {
            schema = LONG_SCHEMA;
        }
        else if ("float".equals(propertyName)) {
            schema = FLOAT_SCHEMA;
        }
        else if ("double".equals(propertyName)) {
            schema = DOUBLE_SCHEMA;
        }
        else if ("bytes".equals(propertyName)) {
            schema = BYTES_SCHEMA;
        }
        else if ("string".equals(propertyName)) {
            schema = STRING_SCHEMA;
        }
        else {

            // Names that are not primitive use the JSON element type instead; for example,
            // "record" with an Object element yields the string schema.
            if (!schemasByJsonType.containsKey(type)) {
                throw ExceptionFactory.create(
                        new ErrorInfo2.Builder().setFormattedMessage(
                                "{0} is not primitive avro data type.",
                                new Object[]{propertyName}).build());
            }
            schema = schemasByJsonType.get(type);
        }

        // Only an object-valued base can carry logicalType.
        if (base != null &&
                base.getType() == Element.Object) {
            PropertyMap props =
                    (PropertyMap) base;
            AttributeBase logicalBaseType;
            logicalBaseType = props.lookup("logicalType");
            if (logicalBaseType != null &&
                    logicalBaseType.getType() == Element.CString) {
                int[] result = new int[2];
                // Validation uses the resolved base type, so the same annotation can succeed on
                // bytes and fail on string.
                logicalType =
                        parseLogicalType(
                                schema.type,
                                props,
                                result);
                precision = result[0];
                scale = result[1];
            }
        }

        // Without a logical type the shared constant is returned; with one, a new instance is
        // built so the shared constants are never annotated.
        if (logicalType == LogicalType.None) {
            return schema;
        }
        return new PrimitiveAvroSchema(
                schema.type,
                logicalType,
                precision,
                scale);
    }

    /**
     * Passes no base, so the result is always a shared constant and never carries a logical type.
     */
    public static AvroSchema parseSchema(
            String propertyName,
            Element elemType)
            throws SqlException {
        return parsePrimitive(propertyName, elemType, null);
    }

    /**
     * Shared, immutable instances returned by parsePrimitive whenever no logical type applies.
     */
    private static final AvroSchema NULL_SCHEMA =
            new PrimitiveAvroSchema(AvroType.Null);

    private static final AvroSchema BOOLEAN_SCHEMA =
            new PrimitiveAvroSchema(AvroType.Boolean);


    private static final AvroSchema INT_SCHEMA =
            new PrimitiveAvroSchema(AvroType.Int);


    private static final AvroSchema LONG_SCHEMA =
            new PrimitiveAvroSchema(AvroType.CLong);


    private static final AvroSchema FLOAT_SCHEMA =
            new PrimitiveAvroSchema(AvroType.CFloat);


    private static final AvroSchema DOUBLE_SCHEMA =
            new PrimitiveAvroSchema(AvroType.Double);


    private static final AvroSchema BYTES_SCHEMA =
            new PrimitiveAvroSchema(AvroType.Bytes);


    private static final AvroSchema STRING_SCHEMA =
            new PrimitiveAvroSchema(AvroType.CString);

    // declared after the primitive schemas it refers to
    private
    static
    final
    HashMap<Element, AvroSchema> schemasByJsonType =
            buildSchemaByJsonType();

    /**
     * Plain schema: logicalType is None and precision and scale are -1.
     */
    protected AvroSchema(AvroType type) {
        this.type = type;
        typeName = typeNames.get(type);
        logicalType = LogicalType.None;
        precision = -1;
        scale = -1;
    }

    /**
     * Annotated schema; parsePrimitive passes -1 for precision and scale unless the type is
     * Decimal.
     */
    protected AvroSchema(AvroType type,
                         LogicalType logicalType,
                         int precision, int scale) {
        this.type = type;
        typeName = typeNames.get(type);
        this.logicalType = logicalType;
        this.precision = precision;
        this.scale = scale;
    }

}
