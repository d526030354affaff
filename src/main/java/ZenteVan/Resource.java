/*
 * Base for named schema resources: adds a fixed name plus an editable description, title and tag
 * list to an AvroSchema, and passes the type details to the superclass constructors.
 */
package ZenteVan;

import java.util.ArrayList;

public abstract class Resource extends AvroSchema {
    public final String name;
    public String description;
    public String title;
    public ArrayList<String> tags = new ArrayList<>();

    protected Resource(AvroType type, String name) {
        super(type);
        this.name = name;
    }

    protected Resource(String name, AvroType baseType, LogicalType logicalType, int start, int end) {
        super(baseType, logicalType, start, end);
        this.name = name;
    }
}
