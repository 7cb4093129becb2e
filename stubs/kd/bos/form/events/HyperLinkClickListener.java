/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
