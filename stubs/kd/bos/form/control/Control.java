/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.control;

import kd.bos.form.IFormView;

/** A control of a form, by the key of its field or entry. */
public class Control {
    protected final IFormView view;
    private final String key;

    public Control(IFormView view, String key) {
        this.view = view;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
