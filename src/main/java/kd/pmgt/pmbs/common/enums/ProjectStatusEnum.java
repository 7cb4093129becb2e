package kd.pmgt.pmbs.common.enums;

/** Project statuses by the id of their pmbs_projectstatus record, as a numeric string. */
public enum ProjectStatusEnum {
    FINANCIAL_CLOSE("1006");

    private final String value;

    ProjectStatusEnum(String value) {
        this.value = value;
    }

    public String getId() {
        return value;
    }
}
