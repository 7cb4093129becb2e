/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.property.FieldProp;

/** The type of a record or of an entry's rows: its fields and entries by name. */
public class EntityType {
    private final String name;
    private final Map<String, FieldProp> fields = new LinkedHashMap<>();

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public FieldProp getField(String name) {
        return fields.get(name);
    }

    public Map<String, FieldProp> getFields() {
        return fields;
    }
}
