package kd.pmgt.pmbs.business.helper;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The project budgets (pmas_outbudget: project, sourcetype, isvalid) and the project's control. */
public class ProBudgetControlHelper {
    /**
     * The ids of the project's budgets of that source type (any type when null); when onlyValid is
     * true, only the valid ones (isvalid).
     */
    public static Set<Long> getProBudgetByPro(Long projectId, String sourceType, boolean onlyValid) {
        QFilter filter = new QFilter("project", "=", projectId);
        if (sourceType != null) {
            filter.and("sourcetype", "=", sourceType);
        }
        if (onlyValid) {
            filter.and("isvalid", "=", true);
        }
        return Arrays.stream(BusinessDataServiceHelper.load("pmas_outbudget", "id", new QFilter[] {filter}))
                .map(budget -> budget.getLong("id")).collect(Collectors.toSet());
    }

    /** Whether the project (bd_project) is ticked as under the newer budget control (newbudgetctrl). */
    public static boolean checkIsNewProBudgetCtrl(Long projectId) {
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "bd_project");
        return project != null && project.getBoolean("newbudgetctrl");
    }
}
