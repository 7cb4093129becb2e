package kd.pmgt.pmbs.common.utils;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;

public class OpenPageUtils {
    /** Opens the bill of form formId with pk pkId in view status. */
    public static BillShowParameter buildBillShowParam(Object pkId, String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        return parameter;
    }
}
