/*
 * Backs the edit form of an income registration bill that ties each entry row to a confirmation
 * object and a chosen bill number. On registration it attaches click, F7 and hyperlink listeners.
 * Clicks and dialog close callbacks for the bill number go to InRegReBillHelper. New bills get
 * defaults for accounting org, currency, an enabled recognition standard and the current period.
 * Field changes keep the currency matched to the accounting org and clear a row's bill number when
 * its confirmation object changes. The listener and callback handlers log any exception's message
 * and replace it with one localized "contact the administrator" error, so the original type and
 * stack survive only as logged text.
 */
package kd.pmgt.pmco.formplugin;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.EnableEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.pmgt.pmbs.common.utils.CurrencyHelper;
import kd.pmgt.pmbs.common.utils.EcPeriodUtils;
import kd.pmgt.pmco.business.helper.InRegReBillHelper;
import kd.pmgt.pmco.formplugin.base.AbstractPmcoBillPlugin;

public class InRegReBillEditPlugin extends AbstractPmcoBillPlugin implements HyperLinkClickListener {

    private static final Log log = LogFactory.getLog(InRegReBillEditPlugin.class);

    /**
     * Action id of the dialog whose close result closedCallBack passes to
     * InRegReBillHelper.selectBill.
     */
    private static final String ENTRY_BILL_NO_SELECT = "entry_bill_no_select";

    /**
     * Page cache key read in propertyChanged; while any value is stored under it, a confirmation
     * object change does not clear the row's bill number.
     */
    private static final String BILL_NO_CLOSE_CALL_BACK = "bill_no_close_call_back";

    @Override
    public void registerListener(EventObject e) {
        try {
            super.registerListener(e);
            // 为单据编号字段添加点击事件
            TextEdit entryBillNoEdit = this.getControl("entrybillno");
            // Each control is null-checked, so layouts missing one of these fields still register
            // the others.
            if (entryBillNoEdit != null) {
                // 为单据编号控件添加点击事件监听
                entryBillNoEdit.addClickListener(this);
            }
            BasedataEdit formMeta = this.getView().getControl("formmeta");
            if (formMeta != null) {
                formMeta.addBeforeF7SelectListener(this); // 绑定F7选择前事件
            }
            // 为开票合同单据编号添加超链接点击事件
            EntryGrid grid = this.getControl("inrevrbillentry");
            if (grid != null) {
                grid.addHyperClickListener(this);
            }
        } catch (Exception exception) {
            log.error(exception.getMessage());
            throw new KDBizException(
                    ResManager.loadKDString("系统错误，请联系管理员。", "InRegReBillEditPlugin_1", "pmgt-pmco-formplugin", new Object[0]));
        }
    }

    /**
     * 单据编号点击
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        try {
            super.click(evt);
            Control c = (Control) evt.getSource();
            // The key is lower-cased before the switch, so a control key of "EntryBillNo" also
            // matches; keys other than "entrybillno" are passed only to the base class.
            String key = c.getKey().toLowerCase();
            switch (key) {
                case "entrybillno":
                    // The plugin itself is handed to the helper along with the view.
                    InRegReBillHelper.clickBill(getView(), this);
                    break;
            }
        } catch (Exception exception) {
            log.error(exception.getMessage());
            throw new KDBizException(
                    ResManager.loadKDString("系统错误，请联系管理员。", "InRegReBillEditPlugin_1", "pmgt-pmco-formplugin", new Object[0]));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        try {
            super.closedCallBack(event);
            String actionId = event.getActionId();
            // Other action ids are handled only by the base class call above.
            if (ENTRY_BILL_NO_SELECT.equals(actionId)) {
                InRegReBillHelper.selectBill(event, this.getView());
            }
        } catch (Exception exception) {
            log.error(exception.getMessage());
            throw new KDBizException(
                    ResManager.loadKDString("系统错误，请联系管理员。", "InRegReBillEditPlugin_1", "pmgt-pmco-formplugin", new Object[0]));
        }
    }

    /**
     * 基础资料过滤
     *
     * @param beforeF7SelectEvent beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        super.beforeF7Select(beforeF7SelectEvent);
        String key = beforeF7SelectEvent.getProperty().getName();
        // The cast assumes the F7 opens a list form; the filters added below go into that list's
        // filter parameter.
        ListShowParameter param = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // Passing true asks for the data entity with the latest values, so the recognition
        // standard picked on this bill is the one read below.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 为开票合同单据编号录入基础资料过滤
        if ("formmeta".equals(key)) {
            // 过滤收入确认单的开票合同
            List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
            // 基础资料弹框标题修改
            param.setCaption(ResManager.loadKDString("确认对象", "InRegReBillEditPlugin_0", "pmgt-pmco-formplugin", new Object[0]));
            // The standard's own inrevfetchentry rows decide which confirmation objects are
            // offered.
            DynamicObject revRecognition = dataEntity.getDynamicObject("inrevrecognition");
            if (revRecognition == null) {
                // 数据id为0查询不出单据
                qFilters.add(new QFilter("id", "=", "0"));
            } else {
                // Example: three fetch rows with objects A, empty, B give the filter id in (A, B);
                // the empty row is dropped instead of adding a null key.
                DynamicObjectCollection fetchEntry = revRecognition.getDynamicObjectCollection("inrevfetchentry");
                // 取出确认对象的主键，跳过为空的行
                Object[] formMetaIds =
                        fetchEntry.stream().map(o -> o.getDynamicObject("formmeta")).filter(Objects::nonNull)
                                .map(DataEntityBase::getPkValue).toArray();
                qFilters.add(new QFilter("id", "in", formMetaIds));
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // org is read unchecked and its key is parsed through its string form; the accounting org
        // is looked up only when none is set yet.
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        DynamicObject accountOrg = (DynamicObject) this.getModel().getValue("accountorg");
        if (accountOrg == null) {
            Map<String, Object> orgMap = CurrencyHelper.getAccountOrg(Long.valueOf(org.getPkValue().toString()));
            // The map's "id" value is used both as the field value and, cast to Long, as the key
            // for the currency lookup, so currency follows the org chosen here.
            if (orgMap != null && orgMap.get("id") != null) {
                Object accountOrgId = orgMap.get("id");
                this.getModel().setValue("accountorg", accountOrgId);
                DynamicObject currency = CurrencyHelper.getCurrency((Long) accountOrgId);
                // 币别带出
                this.getModel().setValue("currencyfield", currency);
            }
        }
        // 客户收款额度登记单默认收入确认标准为启用状态的标准，如果没有启用状态的标准则默认为空
        DynamicObject inRevRecognition = (DynamicObject) this.getModel().getValue("inrevrecognition");
        if (inRevRecognition == null) {
            QFilter enableFilter = new QFilter("enable", "=", EnableEnum.Enable);
            // The existence check comes first, so loadSingle runs only when at least one enabled
            // standard exists; otherwise the field stays empty.
            boolean isExist = QueryServiceHelper.exists("pmbs_inrevrecognition", new QFilter[] {enableFilter});
            if (isExist) {
                DynamicObject recognition = BusinessDataServiceHelper.loadSingle("pmbs_inrevrecognition", new QFilter[] {enableFilter});
                this.getModel().setValue("inrevrecognition", recognition);
            }
        }
        // 默认带出当前期间至期间字段，考虑字段可编辑性，此处添加空判断
        DynamicObject period = EcPeriodUtils.getCurrentPeriod();
        Object billPeriod = this.getModel().getValue("period");
        // Both checks are needed: no current period leaves the field alone, and a period already
        // on the bill is not overwritten.
        if (period != null && billPeriod == null) {
            this.getModel().setValue("period", period.getPkValue());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Only the first change set entry is read, so a multi-row change is handled by the row it
        // reports first.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        // 获取单据编号选择回调标记
        String isCallback = this.getPageCache().get(BILL_NO_CLOSE_CALL_BACK);
        // The row to clear comes from the helper's view of the current row, not from the change
        // data's row index.
        int currentRow = InRegReBillHelper.getCurrentRow(this.getView());
        // 核算组织改变时带出币别
        if (name.equalsIgnoreCase("accountorg")) {
            DynamicObject accountOrg = (DynamicObject) newValue;
            DynamicObject currency = null;
            // Clearing the accounting org sets currency to null, so the two fields never disagree.
            if (accountOrg != null) {
                currency = CurrencyHelper.getCurrency(Long.valueOf(accountOrg.getPkValue().toString()));
            }
            // 币别带出
            this.getModel().setValue("currencyfield", currency);
        } else if (name.equalsIgnoreCase("formmeta") && isCallback == null) {
            // 确认对象发生变更时，清空当前行的单据编号
            this.getModel().setValue("entrybillno", "", currentRow);
        }
    }

    /**
     * 单据编号点击
     *
     * @param event
     */
    public void hyperLinkClick(HyperLinkClickEvent event) {
        try {
            String fieldName = event.getFieldName();
            // Only hyperlinks in the entrybillno column open a bill; clicks on other columns do
            // nothing here.
            if (StringUtils.equals("entrybillno", fieldName)) {
                InRegReBillHelper.linkClickBill(event, this.getView());
            }
        } catch (Exception exception) {
            log.error(exception.getMessage());
            throw new KDBizException(
                    ResManager.loadKDString("系统错误，请联系管理员。", "InRegReBillEditPlugin_1", "pmgt-pmco-formplugin", new Object[0]));
        }
    }
}
