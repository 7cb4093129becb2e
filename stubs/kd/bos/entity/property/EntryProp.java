/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity.property;

import kd.bos.entity.EntityType;

/** An entry (or a subentry under an entry's rows) with its row type. */
public class EntryProp extends FieldProp {
    private final EntityType itemType;

    public EntryProp(String name, EntityType parent, EntityType itemType) {
        super(name, "entry", parent, null);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
