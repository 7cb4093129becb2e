/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.events;

import java.util.EventObject;

/** Its source is the view being closed; checkDataChange asks whether unsaved changes are checked. */
public class BeforeClosedEvent extends EventObject {
    private boolean checkDataChange = true;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }
}
