package ZenteVan;

/** An Avro primitive schema (null, boolean, int, long, float, double, bytes, string), with its logical type if any. */
public final class PrimitiveAvroSchema extends AvroSchema {

    public PrimitiveAvroSchema(AvroType type) {
        super(type);
    }

    public PrimitiveAvroSchema(AvroType type, LogicalType logicalType, int precision, int scale) {
        super(type, logicalType, precision, scale);
    }
}
