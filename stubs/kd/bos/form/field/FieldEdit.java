/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/** The control of a field, with its mandatory flag. */
public class FieldEdit extends Control {
    private boolean mustInput;

    public FieldEdit(IFormView view, String key) {
        super(view, key);
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isMustInput() {
        return mustInput;
    }
}
