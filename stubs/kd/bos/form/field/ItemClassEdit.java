/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.field;

import kd.bos.form.IFormView;

/** The control of a reference whose entity is the value of another field. */
public class ItemClassEdit extends BasedataEdit {
    public ItemClassEdit(IFormView view, String key) {
        super(view, key);
    }
}
