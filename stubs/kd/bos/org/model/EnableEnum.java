/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.org.model;

/** The enable status of a record; its string form is the value stored in the record's "enable". */
public enum EnableEnum {
    Enable("1");

    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
