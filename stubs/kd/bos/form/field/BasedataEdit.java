/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;

/** The control of a reference field: who hears before its F7 list and its detail open. */
public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<BeforeF7ViewDetailListener> beforeF7ViewDetailListeners = new ArrayList<>();

    public BasedataEdit(IFormView view, String key) {
        super(view, key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    public void addBeforeF7ViewDetailListener(BeforeF7ViewDetailListener listener) {
        beforeF7ViewDetailListeners.add(listener);
    }

    public List<BeforeF7ViewDetailListener> getBeforeF7ViewDetailListeners() {
        return beforeF7ViewDetailListeners;
    }
}
