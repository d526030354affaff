/*
 * Typed source fixed to the Arrays Avro type for a given schema.
 */
package ZenteVan;

public final class ArrayBackedSource extends TypedSource {

    public ArrayBackedSource(AvroSchema schema) {
        super(AvroType.Arrays, schema);
    }
}
