/*
 * Drives the cost collection and split form for payment applications, where each costdetails row
 * is one contract and its costsplitdetails subentry holds the split lines. Contract rows are
 * filled either all at once by the auto-get operation or by picking contracts in a list form; both
 * paths go through ProCostSplitBudgetHelper.updateCostDetails. The same helper supplies each
 * contract's accumulated payment application amount, from which the remaining unsplit amount is
 * derived. Edits to split lines roll up into the row's current split amount. Every change that can
 * alter a remaining amount ends by repainting that column, so negative balances show in red.
 */
package kd.pmgt.pmco.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmbs.business.helper.ProjectHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ContractStatusEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.utils.OpenPageUtils;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.common.utils.SystemParamHelper;
import kd.pmgt.pmco.business.helper.ProCostSplitBudgetHelper;
import kd.pmgt.pmco.formplugin.base.AbstractPmcoBillPlugin;

/**
 * 付款申请单-成本归集与分摊
 */
public class PayApplyCostSplitBillPlugin extends AbstractPmcoBillPlugin implements BeforeF7SelectListener {
    // 日志
    private static final Log logger = LogFactory.getLog(PayApplyCostSplitBillPlugin.class);
    // 按钮
    public static final String AUTO_GET_DATA = "autogetdata";
    /**
     * Operation keys that beforeDoOperation and afterDoOperation switch on; they must match the
     * operation keys configured on the form.
     */
    public static final String SELECTCON = "selectcontract";
    public static final String NEWSUBENTRY = "newsubentry";
    public static final String DELETESUBENTRY = "deletesubentry";

    /**
     * Hooks this plugin into the F7 selectors so beforeF7Select can filter their lists, and
     * replaces the default detail pop-up for project and contract with the project detail form and
     * the outsourcing contract bill.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 项目
        BasedataEdit project = getView().getControl("project");
        // The project and contract controls are null-checked before use, so a layout without them
        // still loads.
        if (project != null) {
            project.addBeforeF7SelectListener(this);
            project.addBeforeF7ViewDetailListener(beforeF7ViewDetailEvent -> {
                // 拦截默认交互
                beforeF7ViewDetailEvent.setCancel(true);
                getView().showForm(ProjectHelper.getProjectDetailShowParameter(beforeF7ViewDetailEvent. getPkId()));
            });
        }

        // 成本维度f7前置事件监听
        BasedataEdit costDimension = getView().getControl("costdimension");
        if (costDimension != null) {
            costDimension.addBeforeF7SelectListener(this);
        }

        // 合同f7前置事件监听
        BasedataEdit contract = getView().getControl("contract");
        if (contract != null) {
            contract.addBeforeF7SelectListener(this);
            contract.addBeforeF7ViewDetailListener(beforeF7ViewDetailEvent -> {
                // 拦截默认交互
                beforeF7ViewDetailEvent.setCancel(true);
                getView().showForm(OpenPageUtils.buildBillShowParam(beforeF7ViewDetailEvent.getPkId(),"pmct_outcontract"));
            });
        }

        // 预算
        BasedataEdit proBudget = getView().getControl("probudget");
        // The budget and cost item controls are used without a null check, so this method expects
        // both controls on the layout.
        proBudget.addBeforeF7SelectListener(this);

        // 成本项目
        BasedataEdit costItem = getView().getControl("costitem");
        costItem.addBeforeF7SelectListener(this);
    }

    /**
     * Syncs mandatory flags with the loaded data: the period is required only when isperiod is
     * ticked, and cost dimension and cost item follow a system parameter read at the root org.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        boolean isPeriod = (boolean) this.getModel().getValue("isperiod");
        // 期间
        FieldEdit isPeriodCtr = this.getControl("period");
        isPeriodCtr.setMustInput(isPeriod);

        //成本项目必填
        Object parameter = SystemParamHelper.getSystemParameter("mustinputcostitem", "pmbs", OrgUnitServiceHelper.getRootOrgId());
        // A missing parameter counts as true, so cost dimension and cost item stay mandatory
        // unless the parameter is set to false.
        boolean mustInput = parameter == null || (boolean) parameter;
        FieldEdit costDimension = this.getControl("costdimension");
        if(costDimension != null) {
            costDimension.setMustInput(mustInput);
        }
        // The cost item column sits in the costsplitdetails subentry, so its mandatory flag is set
        // on the subentry grid rather than on a header field.
        SubEntryGrid splitDetails = this.getView().getControl("costsplitdetails");
        if(splitDetails != null){
            splitDetails.setMustInput("costitem",mustInput);
        }
    }

    /**
     * Refreshes the derived amounts only for temp-saved bills with at least one contract row;
     * bills in any other status keep their stored values.
     */
    @Override
    public void afterLoadData(EventObject e) {
        String billStatus = (String) this.getModel().getValue("billstatus");
        if (!StringUtils.equals(StatusEnum.TEMPSAVE.getValue(), billStatus)) {
            return;
        }

        DynamicObjectCollection costDetails = this.getModel().getEntryEntity("costdetails");
        if (costDetails.size() == 0) {
            return;
        }

        // 获取合同的累计本次付款申请金额
        List<Long> contracts = costDetails.stream()
                .filter(o -> o.getDynamicObject("contract") != null)
                .map(o -> Long.parseLong(o.getDynamicObject("contract").getPkValue().toString()))
                .collect(Collectors.toList());
        // Returns one map per contract id; the "applyAmt" entry read below is the contract's
        // accumulated payment application amount.
        Map<Long, Map<String, Object>> conPayData = ProCostSplitBudgetHelper.getConPayData(contracts, this.getModel());

        for (int i = 0; i < costDetails.size(); i++) {
            DynamicObject costDetail = costDetails.get(i);

            DynamicObject contract = costDetail.getDynamicObject("contract");
            // Rows without a contract are skipped and keep their stored sumpayappamt and
            // residueamt.
            if (!conPayData.isEmpty() && contract != null) {
                long contractId = Long.parseLong(contract.getPkValue().toString());
                Map<String, Object> conPay = conPayData.get(contractId);
                // 累计本次付款申请金额
                BigDecimal applyAmt = (BigDecimal) conPay.get("applyAmt");
                this.getModel().setValue("sumpayappamt", applyAmt, i);
                // 剩余未分摊金额＝累计本次付款申请金额-历史分摊金额-本次分摊金额
                BigDecimal hisSplitAmt = costDetail.getBigDecimal("hissplitamt");
                BigDecimal curSplitAmt = costDetail.getBigDecimal("cursplitamt");
                // Remaining amount is applyAmt minus history split minus current split; for
                // example 1000 - (300 + 200) = 500, while a current split of 800 gives -100, which
                // updateControlMetadata shows in red.
                this.getModel().setValue("residueamt", applyAmt.subtract(hisSplitAmt.add(curSplitAmt)), i);
            }
        }

        // Repaints the residueamt column once all rows are recomputed, so colours match the new
        // values.
        this.updateControlMetadata();
    }

    /**
     * Narrows each F7 list by the field being picked; a cancelled event shows a tip and opens no
     * list.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);

        String name = e.getProperty().getName();
        ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
        List<Long> allPermOrgList = null;
        QFilter qFilter = null;

        switch (name) {
            case "costdimension":
                Object orgObj = this.getModel().getValue("org");
                if (orgObj == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择业务组织。", "PayApplyCostSplitBillPlugin_5", "pmgt-pmco-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                // Cost dimensions are limited to the base data visible to the organisations on
                // which the current user holds the given permission item.
                long currUserId = RequestContext.get().getCurrUserId();
                allPermOrgList = ProjectPermissionHelper.getAllPermOrgsByPermItem("15", String.valueOf(currUserId), "pmbs", "pmbs_cost_dimension", "47150e89000000ac");
                qFilter = BaseDataServiceHelper.getBaseDataFilter("pmbs_cost_dimension", allPermOrgList, true);
                param.getListFilterParameter().getQFilters().add(qFilter);
                break;

            case "probudget":
                // When no project is chosen the id filter is built from this empty set; otherwise
                // it holds the project's budgets for the OUT source type.
                Set<Long> proBudgetIds = new HashSet(16);
                DynamicObject project = (DynamicObject) this.getModel().getValue("project");
                if (project != null) {
                    proBudgetIds = ProBudgetControlHelper.getProBudgetByPro(Long.parseLong(project.getPkValue().toString()), BudgetSourceTypeEnum.OUT.getValue(), true);
                }
                qFilter = new QFilter("id", "in", proBudgetIds);
                param.getListFilterParameter().getQFilters().add(qFilter);
                break;

            case "costitem":
                DynamicObject costDimension = (DynamicObject) this.getModel().getValue("costdimension");
                if (costDimension == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择成本维度。", "PayApplyCostSplitBillPlugin_6", "pmgt-pmco-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                }
                // Only leaf cost items of the chosen cost dimension are listed, so picking a cost
                // item requires a cost dimension first.
                qFilter = new QFilter("costdimension", "=", Long.parseLong(costDimension.getPkValue().toString()));
                qFilter.and("isleaf", "=", true);
                param.getListFilterParameter().getQFilters().add(qFilter);
                break;

            case "project" :
                // Only projects with system type PMGT are offered.
                qFilter = new QFilter("systemtype", "=", "PMGT");
                param.getListFilterParameter().getQFilters().add(qFilter);
                break;

            default:
                break;
        }
    }

    /**
     * Reacts to header and entry field edits; only the first entry of the change set is read, so a
     * batch change is handled by its first row only.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propName = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        switch (propName) {
            case "project":
                //切换项目清空付款申请信息和分摊流水信息
                try {
                    this.getModel().deleteEntryData("costdetails");
                    this.getModel().deleteEntryData("costsplitdetails");
                } catch (NullPointerException ex) {
                    StackTraceElement[] stackTraces = ex.getStackTrace();
                    StringBuilder sb = new StringBuilder();
                    for (StackTraceElement stackTrace : stackTraces) {
                        sb.append(stackTrace.toString()).append("\r\n");
                    }
                    logger.error(String.format("PayApplyCostSplitBillPlugin.propertyChanged,%s", sb.toString()));
                }
                this.getModel().setValue("costamount", BigDecimal.ZERO);

                DynamicObject pro = (DynamicObject) changeData.getNewValue();
                if (pro != null){
                    // Projects that already use the newer budget control logic are rejected with a
                    // tip; setting the project back to null fires this handler again with a null
                    // value, which clears the entries once more and skips this check.
                    boolean isNew = ProBudgetControlHelper.checkIsNewProBudgetCtrl(Long.parseLong(pro.getPkValue().toString()));
                    if (isNew) {
                        String tipMsg = String.format(ResManager.loadKDString("项目“%s”已经按最新预算控制逻辑进行预算控制，无需进行合同结算成本归集与分摊。",
                                "PayApplyCostSplitBillPlugin_10", "pmgt-pmco-formplugin", new Object[0]),pro.getString("name"));
                        this.getView().showTipNotification(tipMsg);
                        this.getModel().setValue("project",null);
                    }
                }
                break;

                //是否期间联动
            case  "isperiod":
                // Unticking isperiod clears the period so no stale period is kept once it is
                // optional.
                boolean isPeriod = (boolean)this.getModel().getValue("isperiod");
                FieldEdit isPeriodCtr = this.getControl("period");
                isPeriodCtr.setMustInput(isPeriod);
                if(!isPeriod){
                    this.getModel().setValue("period",null);
                }
                break;

                //分摊明细总金额改变重新计算本次分摊合计
            case "splitamount":
                // splitamount lives in the subentry, so the parent contract row is taken from the
                // current costdetails row and its cursplitamt is reset to the sum of all its split
                // lines.
                int costDetailsCurRowIndex = this.getModel().getEntryCurrentRowIndex("costdetails");
                DynamicObject costDetail = this.getModel().getEntryRowEntity("costdetails", costDetailsCurRowIndex);
                if (costDetail != null) {
                    this.getModel().setValue("cursplitamt", sumSplitAmt(costDetail),costDetailsCurRowIndex);
                    updateControlMetadata();
                }
                break;

            // Editing cursplitamt directly only repaints colours; residueamt itself is not
            // recomputed here.
            case "cursplitamt":
                // 刷新剩余未分摊金额的显示样式
                updateControlMetadata();
                break;

            default:
                break;
        }
    }

    /**
     * Validates preconditions for the auto-get and contract-selection operations and cancels the
     * operation with a tip when one is missing.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();

        switch (key) {
            // Auto-get requires project, cost dimension and, when isperiod is ticked, a period,
            // because the helper gathers contract data by them.
            case AUTO_GET_DATA:
                Object projectObj = this.getModel().getValue("project");
                if (projectObj == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择项目。",
                            "PayApplyCostSplitBillPlugin_7", "pmgt-pmco-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                Object costDimensionObj = this.getModel().getValue("costdimension");
                if (costDimensionObj == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择成本维度。",
                            "PayApplyCostSplitBillPlugin_6", "pmgt-pmco-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                boolean isPeriod = (boolean)this.getModel().getValue("isperiod");
                if(isPeriod){
                    Object period = this.getModel().getValue("period");
                    if(period == null){
                        this.getView().showTipNotification(ResManager.loadKDString("请选择期间。",
                                "PayApplyCostSplitBillPlugin_8", "pmgt-pmco-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                }

                // 一键获取合同数据
                doAutoGetData();
                break;

            // Contract selection repeats the same three checks before opening the contract list.
            case SELECTCON:
                Object project = this.getModel().getValue("project");
                if (project == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择项目。",
                            "PayApplyCostSplitBillPlugin_7", "pmgt-pmco-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                Object costDimension = this.getModel().getValue("costdimension");
                if (costDimension == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择成本维度。",
                            "PayApplyCostSplitBillPlugin_6", "pmgt-pmco-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                boolean periodRequired = (boolean)this.getModel().getValue("isperiod");
                if(periodRequired){
                    Object period = this.getModel().getValue("period");
                    if(period == null){
                        this.getView().showTipNotification(ResManager.loadKDString("请选择期间。",
                                "PayApplyCostSplitBillPlugin_8", "pmgt-pmco-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                }

                // Opens the outsourcing contract F7 list with multi-select enabled, so several
                // contracts can be added in one pass.
                ListShowParameter parameter = ShowFormHelper.createShowListForm("pmct_outcontractf7", true, 2);
                parameter.setShowUsed(true);
                parameter.setShowApproved(true);

                // Limits the list to contracts counted into cost and under payment control.
                QFilter qFilter = new QFilter("isincost", "=", true);
                qFilter.and("contractpaycontrol", "=", "paycontrol");
                Set<String> contStatusNumSet = new HashSet<>(4);
                contStatusNumSet.add(ContractStatusEnum.INDRAFT.getValue());
                contStatusNumSet.add(ContractStatusEnum.INAUDIT.getValue());
                contStatusNumSet.add(ContractStatusEnum.APPROVED.getValue());
                contStatusNumSet.add(ContractStatusEnum.CLOSED.getValue());
                // The loaded status records are all those whose number is not one of the four
                // listed statuses; contracts must carry one of them, and when no such status
                // exists no status filter is added.
                QFilter contStatusFilter = new QFilter("number", "not in", contStatusNumSet);

                DynamicObject[] contStatus = BusinessDataServiceHelper.load("pmct_contractstatus",
                        "id", new QFilter[] {contStatusFilter});

                if (contStatus.length >0) {
                    Set<Long> contStatusIdSet = Arrays.stream(contStatus).map(o -> Long.parseLong(o.getPkValue().toString())).collect(Collectors.toSet());
                    qFilter.and("contractstatus", "in", contStatusIdSet);
                }

                // Only contracts that have payment application data are offered, as found by
                // getContractsByPay.
                qFilter.and("id", "in", this.getContractsByPay());

                // 过滤已选中合同
                DynamicObjectCollection costDetails = this.getModel().getEntryEntity("costdetails");
                if (costDetails.size() > 0) {
                    Set<Long> selectCons = costDetails.stream().filter(o -> o.getDynamicObject("contract") != null)
                            .map(o -> Long.parseLong(o.getDynamicObject("contract").getPkValue().toString())).collect(Collectors.toSet());
                    if (selectCons.size() > 0) {
                        qFilter.and("id", "not in", selectCons);
                    }
                }
                parameter.getListFilterParameter().getQFilters().add(qFilter);
                // The action id here is the one closedCallBack checks to pick up the returned
                // rows.
                CloseCallBack callBack = new CloseCallBack(this, "pmct_outcontract");
                parameter.setCloseCallBack(callBack);
                this.getView().showForm(parameter);
                break;

            // Adding a split line needs exactly one selected contract row, since the new subentry
            // row is created under it.
            case NEWSUBENTRY:
                EntryGrid grid = getView().getControl("costdetails");
                int[] rows = grid.getEntryState().getSelectedRows();

                if (rows.length != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一个合同。",
                            "PayApplyCostSplitBillPlugin_9", "pmgt-pmco-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Post-processing after operations: repaints residue colours and keeps cursplitamt in step
     * with the split lines.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        switch (operateKey) {
            case AUTO_GET_DATA:
                updateControlMetadata();
                break;

            case NEWSUBENTRY:
                // A new split line takes the header cost dimension as its subcostdimension.
                int splitDetailsCurRowIndex = this.getModel().getEntryCurrentRowIndex("costsplitdetails");
                DynamicObject splitDetail = this.getModel().getEntryRowEntity("costsplitdetails", splitDetailsCurRowIndex);
                if (splitDetail != null) {
                    DynamicObject costDimension = (DynamicObject) this.getModel().getValue("costdimension");
                    this.getModel().setValue("subcostdimension", costDimension, splitDetailsCurRowIndex);
                }
                // This branch has no break, so after a new split line control continues into the
                // DELETESUBENTRY branch and cursplitamt of the current contract row is recomputed
                // as well.
                updateControlMetadata();

            case DELETESUBENTRY:
                // 删除分摊明细，重新计算本次分摊总金额
                int costDetailsCurRowIndex = this.getModel().getEntryCurrentRowIndex("costdetails");
                DynamicObject costDetail = this.getModel().getEntryRowEntity("costdetails", costDetailsCurRowIndex);
                if (costDetail != null) {
                    this.getModel().setValue("cursplitamt", sumSplitAmt(costDetail),costDetailsCurRowIndex);
                }
                updateControlMetadata();
                break;

            default:
                break;
        }
    }

    /**
     * Receives the contracts picked in the list opened by SELECTCON and appends rows for them; a
     * closed list without returned data changes nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        String actionId = e.getActionId();
        if (StringUtils.equals(actionId, "pmct_outcontract") && e.getReturnData() != null) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
            // Each selected row's primary key becomes a contract id passed to the helper.
            List<Long> contractIds = returnData.stream()
                    .map(o -> Long.parseLong(o.getPrimaryKeyValue().toString()))
                    .collect(Collectors.toList());

            DynamicObjectCollection costDetails = this.getModel().getEntryEntity("costdetails");
            this.updateCostDetails(costDetails, contractIds);

            this.getView().updateView("costdetails");

            EntryGrid grid = this.getView().getControl("costdetails");
            // Selects the last row, which after appending is the newest contract row.
            grid.selectRows(costDetails.size() - 1, true);

            this.updateControlMetadata();
        }
    }

    /**
     * Builds one cell style per contract row for residueamt: red foreground when the remaining
     * amount is below zero, black otherwise; with no rows nothing is sent.
     */
    private void updateControlMetadata() {
        DynamicObject payApplyCostDyn = this.getModel().getDataEntity(true);
        DynamicObjectCollection entries = payApplyCostDyn.getDynamicObjectCollection("costdetails");
        if (entries.size() > 0) {
            List<CellStyle> cellStyles = new ArrayList(10);
            for (int i = 0; i < entries.size(); i++) {
                DynamicObject costDetail = entries.get(i);

                CellStyle cellStyle = new CellStyle();
                cellStyle.setRow(i);
                cellStyle.setFieldKey("residueamt");
                BigDecimal residueAmt = costDetail.getBigDecimal("residueamt");
                // Zero counts as not negative, so a fully split contract stays black.
                String foreColor = residueAmt.compareTo(BigDecimal.ZERO) < 0  ? "#FF0000" : "#000000";
                cellStyle.setForeColor(foreColor);

                cellStyles.add(cellStyle);
            }
            if (cellStyles.size() > 0) {
                EntryGrid entryGrid = this.getControl("costdetails");
                entryGrid.setCellStyle(cellStyles);
            }
        }
    }

    /**
     * 获取存在付款申请数据的合同
     */
    private Set<Long> getContractsByPay() {
        Set<Long> contractIdSet = new HashSet<>();
        // Passing null for the contract list asks the helper for data without a contract
        // restriction; only the map keys are kept as the contract id set.
        Map<Long, Map<String, Object>> conPayData = ProCostSplitBudgetHelper.getConPayData(null, this.getModel());
        if (!conPayData.isEmpty()) {
            Set<Map.Entry<Long, Map<String, Object>>> entries = conPayData.entrySet();
            contractIdSet = entries.stream().map(Map.Entry::getKey).collect(Collectors.toSet());
        }
        return contractIdSet;
    }

    /**
     * 一键获取数据
     */
    private void doAutoGetData() {
        // Clears all existing contract rows before refilling, so auto-get replaces the entry
        // rather than appending to it.
        DynamicObjectCollection costDetails = this.getModel().getEntryEntity("costdetails");
        if (costDetails.size() > 0) {
            costDetails.clear();
        }
        this.updateCostDetails(costDetails, null);
        this.getView().updateView("costdetails");

        EntryGrid grid = this.getView().getControl("costdetails");
        // Selects the first row so the split lines of the first contract are shown.
        grid.selectRows(0, true);
    }

    /**
     * The helper fills the passed collection; updateEntryCache then syncs the model's entry cache
     * with those changes before the view is refreshed.
     */
    private void updateCostDetails(DynamicObjectCollection costDetails, List<Long> contracts) {
        IDataModel model = getView().getModel();
        ProCostSplitBudgetHelper.updateCostDetails(costDetails, contracts, model);
        this.getModel().updateEntryCache(costDetails);
    }

    /**
     * 计算本次分摊金额
     * @param costDetail 成本明细
     */
    private BigDecimal sumSplitAmt(DynamicObject costDetail) {
        // Returns the sum of splitamount over the row's split lines;
        // for example lines of 100 and 250 give 350, and a row with no lines gives zero.
        BigDecimal totalSplitAmt = BigDecimal.ZERO;
        DynamicObjectCollection splitDetails = costDetail.getDynamicObjectCollection("costsplitdetails");
        // 计算分摊明细总金额
        if(splitDetails.size()>0){
            totalSplitAmt = splitDetails.stream().map(o->o.getBigDecimal("splitamount"))
                    .reduce(BigDecimal::add)
                    .orElse(BigDecimal.ZERO);
        }
        return totalSplitAmt;
    }
}
