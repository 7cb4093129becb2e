/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {
    void beforeF7ViewDetail(BeforeF7ViewDetailEvent e);
}
