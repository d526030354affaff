package ZenteVan;

/** An Avro schema made over the schema of its items (an array, or a map's values). */
public abstract class TypedSource extends AvroSchema {

    public final AvroSchema itemSchema;

    protected TypedSource(AvroType type, AvroSchema itemSchema) {
        super(type);
        this.itemSchema = itemSchema;
    }
}
