/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form;

import kd.bos.bill.AbstractBillPlugIn;

/** Whose confirmCallBack hears the answer to a confirm, and with which callback id. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final AbstractBillPlugIn plugin;

    public ConfirmCallBackListener(String callBackId, AbstractBillPlugIn plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public AbstractBillPlugIn getPlugin() {
        return plugin;
    }
}
