package ZenteVan;

/** The Avro schema types. */
public enum AvroType {
    Null,
    Boolean,
    Int,
    CLong,
    CFloat,
    Double,
    Bytes,
    CString,
    Records,
    Enums,
    Arrays,
    Maps,
    Fixed,
    Unions
}
