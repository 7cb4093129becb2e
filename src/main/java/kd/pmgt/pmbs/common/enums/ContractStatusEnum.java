package kd.pmgt.pmbs.common.enums;

/** Contract statuses by the number of their pmct_contractstatus record. */
public enum ContractStatusEnum {
    INDRAFT("01"), INAUDIT("02"), APPROVED("03"), CLOSED("04");

    private final String value;

    ContractStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
