/* Stand-in of the host platform (kd.bos): a plain replacement so the plug-ins can run here. */
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {
    void beforeF7ViewDetail(BeforeF7ViewDetailEvent e);
}
