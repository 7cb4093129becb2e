/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

/** The rows of an entry; new rows take the entry's row type. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final EntityType itemType;

    public DynamicObjectCollection(EntityType itemType) {
        this.itemType = itemType;
    }

    public EntityType getDynamicObjectType() {
        return itemType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(itemType);
        add(row);
        return row;
    }
}
