/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.form;

import kd.bos.bill.AbstractBillPlugIn;

/** Whose closedCallBack hears of a shown form's closing, and with which action id. */
public class CloseCallBack {
    private final AbstractBillPlugIn plugin;
    private final String actionId;

    public CloseCallBack(AbstractBillPlugIn plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public AbstractBillPlugIn getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
