/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

/** A field whose value is the entity id that an itemclass field refers to. */
public class ItemClassTypeProp extends FieldProp {
    private MainEntityType itemType;
    private List<String> baseEntityIds;

    public ItemClassTypeProp(String name, EntityType parent) {
        super(name, "itemclasstype", parent, null);
    }

    public void setItemType(MainEntityType itemType) {
        this.itemType = itemType;
    }

    public void setBaseEntityIds(List<String> baseEntityIds) {
        this.baseEntityIds = baseEntityIds;
    }
}
