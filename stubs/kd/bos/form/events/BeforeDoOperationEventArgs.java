/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.events;

import java.util.EventObject;

/** Its source is the FormOperate about to run; a cancel stops it. */
public class BeforeDoOperationEventArgs extends EventObject {
    private boolean cancel;

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
