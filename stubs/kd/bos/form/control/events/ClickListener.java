/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.control.events;

import java.util.EventObject;

/** Hears a click on a control; the event's source is the control. */
public interface ClickListener {
    void click(EventObject evt);
}
