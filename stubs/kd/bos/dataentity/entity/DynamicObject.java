/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.EntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

/**
 * A record: values by property name. "x_id" reads the pk of reference x; an unset field reads its
 * type's empty value (decimal zero, a boolean's default); an unset entry reads an empty collection.
 */
public class DynamicObject extends DataEntityBase {
    private final EntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(EntityType type) {
        this.type = type;
    }

    public EntityType getDynamicObjectType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        FieldProp prop = type.getField(name);
        if (prop instanceof EntryProp) {
            return getDynamicObjectCollection(name);
        }
        if (prop != null) {
            return prop.emptyValue();
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref == null ? 0L : ref;
        }
        // A name that is neither stored, nor a property of the type, nor a "_id" reference reads
        // null in this stub; kd.bos throws for a property the type does not define.
        return null;
    }

    /**
     * This stub stores a value under any name, with no check that the record's type defines it;
     * kd.bos looks the name up among the type's properties and throws for a name the type does not
     * have.
     */
    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value == null) {
            FieldProp prop = type.getField(name);
            value = new DynamicObjectCollection(prop instanceof EntryProp
                    ? ((EntryProp) prop).getItemType() : new EntityType(name));
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** A copy whose entries are copied too; references are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            Object v = value.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType());
                rows.forEach(row -> copied.add(row.copy()));
                v = copied;
            }
            copy.values.put(value.getKey(), v);
        }
        return copy;
    }
}
