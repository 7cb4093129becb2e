/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.events;

import java.util.EventObject;

/** Its source is the FormOperate that ran. */
public class AfterDoOperationEventArgs extends EventObject {
    public AfterDoOperationEventArgs(Object source) {
        super(source);
    }
}
