package kd.pmgt.pmbs.common.enums;

/** Source type of a project budget (pmas_outbudget.sourcetype). */
public enum BudgetSourceTypeEnum {
    OUT("OUT");

    private final String value;

    BudgetSourceTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
