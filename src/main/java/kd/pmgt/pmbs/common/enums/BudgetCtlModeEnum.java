package kd.pmgt.pmbs.common.enums;

/** Control mode of a project budget (pmas_outbudget.budgetcontrolmode). */
public enum BudgetCtlModeEnum {
    CONTROLANDOCCUPY("controlandoccupy");

    private final String value;

    BudgetCtlModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
