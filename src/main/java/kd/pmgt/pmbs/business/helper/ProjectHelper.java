package kd.pmgt.pmbs.business.helper;

import kd.bos.bill.BillShowParameter;
import kd.pmgt.pmbs.common.utils.OpenPageUtils;

public class ProjectHelper {
    /** The project's detail form (pmbs_projectdetail) for that project, in view status. */
    public static BillShowParameter getProjectDetailShowParameter(Object pkId) {
        return OpenPageUtils.buildBillShowParam(pkId, "pmbs_projectdetail");
    }
}
