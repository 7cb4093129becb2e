/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** What a bill form is opened with: the bill's pk and the status it opens in. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
