package kd.pmgt.pmco.business.helper;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.utils.OpenPageUtils;

/**
 * The bill number of an income registration row: each row of inrevrbillentry names a confirmation
 * object (formmeta, whose number is a bill form's id) and one bill of that form, by its number
 * (entrybillno).
 */
public class InRegReBillHelper {
    private static final String ENTRY = "inrevrbillentry";

    /** The plug-in's action id for the bill list's close callback. */
    private static final String ENTRY_BILL_NO_SELECT = "entry_bill_no_select";

    /** The page cache key that the plug-in reads while a picked bill is written. */
    private static final String BILL_NO_CLOSE_CALL_BACK = "bill_no_close_call_back";

    /** Opens the list of the current row's confirmation object's bills; the pick goes to the plug-in. */
    public static void clickBill(IFormView view, AbstractBillPlugIn plugin) {
        DynamicObject formMeta = (DynamicObject) view.getModel().getValue("formmeta", getCurrentRow(view));
        if (formMeta == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择确认对象。", "InRegReBillHelper_0", "pmgt-pmco-business", new Object[0]));
            return;
        }
        ListShowParameter parameter = ShowFormHelper.createShowListForm(formMeta.getString("number"), false, 2);
        parameter.setCloseCallBack(new CloseCallBack(plugin, ENTRY_BILL_NO_SELECT));
        view.showForm(parameter);
    }

    /** Writes the picked bill into the current row; a list closed without a pick changes nothing. */
    public static void selectBill(ClosedCallBackEvent event, IFormView view) {
        ListSelectedRowCollection picked = (ListSelectedRowCollection) event.getReturnData();
        if (picked == null || picked.isEmpty()) {
            return;
        }
        IDataModel model = view.getModel();
        int row = getCurrentRow(view);
        DynamicObject formMeta = (DynamicObject) model.getValue("formmeta", row);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(picked.get(0).getPrimaryKeyValue(), formMeta.getString("number"));
        view.getPageCache().put(BILL_NO_CLOSE_CALL_BACK, "true");
        try {
            model.setValue("entrybillno", bill.getString("billno"), row);
        } finally {
            view.getPageCache().remove(BILL_NO_CLOSE_CALL_BACK);
        }
    }

    public static int getCurrentRow(IFormView view) {
        return view.getModel().getEntryCurrentRowIndex(ENTRY);
    }

    /**
     * Opens the clicked row's bill, found by its number in its confirmation object's form, in view
     * status; a row without a bill number opens nothing.
     */
    public static void linkClickBill(HyperLinkClickEvent event, IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject formMeta = (DynamicObject) model.getValue("formmeta", event.getRowIndex());
        String billNo = (String) model.getValue("entrybillno", event.getRowIndex());
        if (formMeta == null || billNo == null || billNo.isEmpty()) {
            return;
        }
        String formId = formMeta.getString("number");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(formId, "id", new QFilter[] {new QFilter("billno", "=", billNo)});
        if (bill != null) {
            view.showForm(OpenPageUtils.buildBillShowParam(bill.getPkValue(), formId));
        }
    }
}
