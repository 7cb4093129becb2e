/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.field;

import java.util.List;

import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.form.IFormView;

/** The control of the field that chooses an itemclass field's entity, with the choices offered. */
public class ItemClassTypeEdit extends FieldEdit {
    private final ItemClassTypeProp property;
    private List<ComboItem> comboItems;

    public ItemClassTypeEdit(IFormView view, String key, ItemClassTypeProp property) {
        super(view, key);
        this.property = property;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public ItemClassTypeProp getProperty() {
        return property;
    }
}
