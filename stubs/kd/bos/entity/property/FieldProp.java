/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.entity.EntityType;

/**
 * A field: its name, type, owner (the header or an entry's row type) and, by type, the entity it
 * refers to (basedata), the field that holds that entity (itemclass) or its default.
 */
public class FieldProp {
    private final String name;
    private final String type;
    private final EntityType parent;
    private final String arg;

    public FieldProp(String name, String type, EntityType parent, String arg) {
        this.name = name;
        this.type = type;
        this.parent = parent;
        this.arg = arg;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public EntityType getParent() {
        return parent;
    }

    /** The referred entity (basedata) or the field holding it (itemclass). */
    public String getRefEntity() {
        return "basedata".equals(type) || "itemclass".equals(type) ? arg : null;
    }

    public String getDefaultValue() {
        return getRefEntity() == null ? arg : null;
    }

    /** What the field reads while unset. */
    public Object emptyValue() {
        if ("decimal".equals(type)) {
            return BigDecimal.ZERO;
        }
        if ("boolean".equals(type)) {
            return "true".equals(arg);
        }
        return null;
    }
}
