/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public TextEdit(IFormView view, String key) {
        super(view, key);
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
