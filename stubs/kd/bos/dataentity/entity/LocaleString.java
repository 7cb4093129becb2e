/* Stand-in of the host platform (kd.bos), not its real code. */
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
