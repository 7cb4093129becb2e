/* Stand-in of the host platform (kd.bos): a plain replacement so the plug-ins can run here. */
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
