/*
 * Maps TEMPSAVE to the billstatus code "A", returned by getValue.
 */
package kd.pmgt.pmbs.common.enums;

/** Bill status (billstatus). */
public enum StatusEnum {
    TEMPSAVE("A");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
