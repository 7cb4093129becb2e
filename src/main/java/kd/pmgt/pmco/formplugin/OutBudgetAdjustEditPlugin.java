/*
 * Drives the edit form of an outgoing budget adjustment bill. Choosing a project loads that
 * project's execution status bill in financial close status and rebuilds the adjustment detail
 * entry from its budget split rows. Each row's share of the project's total performed amount is
 * turned into a percentage. Save and submit fill the real budget entry through
 * ProCostSplitBudgetHelper, but only when the project's valid outgoing budget uses
 * control-and-occupy mode; submit first requires the bill to be stored and unchanged. Rows brought
 * in from the project are flagged thisnew "0" and cannot be deleted, and the F7 lists for budget
 * item and undertaking org are narrowed.
 */
package kd.pmgt.pmco.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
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
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetCtlModeEnum;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ProjectStatusEnum;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmco.business.helper.ProCostSplitBudgetHelper;
import kd.pmgt.pmco.formplugin.base.AbstractPmcoBillPlugin;

public class OutBudgetAdjustEditPlugin extends AbstractPmcoBillPlugin implements BeforeF7SelectListener {

	/**
	 * 获取项目有效的支出预算
	 *
	 * @return 有效的项目预算
	 */
	private DynamicObject getValidOutBudget() {
		// A project_id of 0 means no project is picked, and no query is made.
		long projectId = getModel().getDataEntity().getLong("project_id");
		if (projectId == 0L) {
			return null;
		} else {
			// The three filters together pick the project's valid budget of the outgoing source
			// type; only the listed fields are loaded.
			QFilter outBudgetItemFilter = new QFilter("sourcetype", "=", BudgetSourceTypeEnum.OUT.getValue());
			QFilter projectFilter = new QFilter("project", "=", projectId);
			QFilter isValidFilter = new QFilter("isvalid", "=", "1");
			DynamicObject validBudget = BusinessDataServiceHelper.loadSingle("pmas_outbudget",
					"budgetcontrolmode, splittype,projectapplydate,ctrlbudgetitem," +
							"entryproid,entrypronumber,entryproname,"
							+ "ctrlbudgetitemname,ctrlprobudgetitem,undertakeorg,undertakeperiod,currentratio,currentamt,controlinfocommon",
					new QFilter[] { isValidFilter, projectFilter, outBudgetItemFilter });
			return validBudget;
		}
	}
	
	
	@Override
	public void registerListener(EventObject e) {

		super.registerListener(e);
		BasedataEdit project = this.getControl("project");
		// All three F7 fields route to beforeF7Select below.
		project.addBeforeF7SelectListener(this);
		BasedataEdit adjustBudgetItem = this.getControl("adjustbudgetitem");
		adjustBudgetItem.addBeforeF7SelectListener(this);
		BasedataEdit undertakeOrg = this.getControl("undertakeorg");
		undertakeOrg.addBeforeF7SelectListener(this);
	}

	

	/**
	 * 保存、提交时为实际预算明细赋值；删除调整明细行时校验是否为新增行
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		IDataModel model = getModel();
		if (StringUtils.equals("save", operateKey)) {
			
			DynamicObject validBudget = getValidOutBudget();
			// No valid budget, or a mode other than control-and-occupy, lets the save go on
			// without filling the real budget entry.
			if (validBudget == null) {
				return;
			}
			String budgetControlMode = validBudget.getString("budgetcontrolmode");
			if (!StringUtils.equals(BudgetCtlModeEnum.CONTROLANDOCCUPY.getValue(), budgetControlMode)) {
				return;
			}   else {
				if (!setRealBudgetEntry(model, validBudget)) {
					return;
				}
			}
		} else if (StringUtils.equals("submit", operateKey)) {
			DynamicObject validBudget = getValidOutBudget();
			if (validBudget == null) {
				return;
			}
			String budgetControlMode = validBudget.getString("budgetcontrolmode");
			if (!StringUtils.equals(BudgetCtlModeEnum.CONTROLANDOCCUPY.getValue(), budgetControlMode)) {
				return;
			} else {
				// The stored copy is loaded with an empty field list only to learn whether this
				// bill has been saved at all.
				QFilter idFilter = new QFilter("id", "=", model.getDataEntity().getPkValue());
				DynamicObject outbudgetAdjust = BusinessDataServiceHelper.loadSingle("pmco_outbudgetadjust", "",
						new QFilter[] { idFilter });
				boolean dataChanged = model.getDataChanged();
				// An unsaved bill is stopped first, then a saved bill with unsaved edits, so the
				// helper always works on data that matches the stored bill.
				if (outbudgetAdjust == null) {
					getView().showTipNotification(ResManager.loadKDString("请先保存，再提交。", "OutBudgetAdjustEditPlugin_0", "pmgt-pmco-formplugin", new Object[0]));
					args.setCancel(true);
					return;
				}
				if (dataChanged) {
					getView().showTipNotification(ResManager.loadKDString("数据已发生变更，请先保存，再提交。", "OutBudgetAdjustEditPlugin_1", "pmgt-pmco-formplugin", new Object[0]));
					args.setCancel(true);
					return;
				}
				if (!setRealBudgetEntry(model, validBudget)) {
					return;
				}
			}
		} else if (StringUtils.equals("deladjustdetailentry", operateKey)) {
			// 自动带入的行不可删除，仅手工新增的行可删除
			EntryGrid adjustDetailEntryGrid = this.getControl("adjustdetailentry");
			int[] selectRows = adjustDetailEntryGrid.getSelectRows();
			// One system-filled row among the selection cancels the whole delete, including any
			// manually added rows that were also selected.
			for (int i : selectRows) {
				// thisnew is "0" on rows filled from the project in propertyChanged; rows added by
				// hand keep the field's default.
				Boolean thisNew = (Boolean) model.getValue("thisnew", i);
				if (!thisNew) {
					getView().showTipNotification(ResManager.loadKDString("自动带入的行不可删除，仅可删除新增的行。", "OutBudgetAdjustEditPlugin_3", "pmgt-pmco-formplugin", new Object[0]));
					args.setCancel(true);
					return;
				}
			}
		}
	}

	private boolean setRealBudgetEntry(IDataModel model, DynamicObject validBudget) {
		
		// The helper's boolean result is returned, but the callers above only use it to return
		// early.
		return ProCostSplitBudgetHelper.setRealBudgetEntry(model,validBudget);
	}
	

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
	}

	@Override
	public void afterCopyData(EventObject e) {

	}

	/**
	 * 调整明细新增行时，变更前比例和金额默认为0
	 * @param e
	 */
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {

		String entryName = e.getEntryProp().getName();
		if (StringUtils.equals("adjustdetailentry", entryName)) {
			RowDataEntity[] rowDataEntities = e.getRowDataEntities();
			for (RowDataEntity rowDataEntity : rowDataEntities) {
				int rowIndex = rowDataEntity.getRowIndex();
				// 新增行默认为0
				getModel().setValue("beforeratio", 0, rowIndex);
				getModel().setValue("beforeamt", 0, rowIndex);
			}
		}

	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		
		String propName = e.getProperty().getName();
		if (StringUtils.equals("project", propName)) {
			// Old rows are deleted first, so the entry holds exactly the rows from the new
			// project's split entry, and none when it has no financial close bill or is cleared.
			getModel().deleteEntryData("adjustdetailentry");
			// Without a financial close bill, the fields filled from the previous project are
			// cleared.
			DynamicObject proCloseBill = getProCloseBill();
			if(proCloseBill == null) {
				getModel().setValue("projectapplydate", null);
				getModel().setValue("splittype", null);
				getModel().setValue("totalamount", null);
				return;
			}
			getModel().setValue("projectapplydate", proCloseBill.get("projectapplydate"));
			getModel().setValue("splittype", proCloseBill.getString("splittype"));
			Object projectId = getModel().getValue("project_id");
			Map<String, BigDecimal> projectTotalAmtMap = ProCostSplitBudgetHelper.getProjectTotalAmtMap(projectId);
			// The total performed amount is both shown on the bill and used as the divisor for
			// every row's ratio below.
			BigDecimal proTotalPerformAmt = projectTotalAmtMap.get("performAmt");
			getModel().setValue("totalamount", proTotalPerformAmt);
			DynamicObjectCollection budgetSplitEntryCol = proCloseBill.getDynamicObjectCollection("budgetsplitentry");
			int size = budgetSplitEntryCol.size();
			// An empty split entry leaves the detail entry empty after the delete above.
			if(size == 0) {
				return;
			}
			int[] newEntryRowArr = getModel().batchCreateNewEntryRow("adjustdetailentry", size);
			int i = 0;
			IDataModel dataModel = getModel();
			// j is the model row index of each new row, while i walks the split rows in the same
			// order, pairing the first new row with the first split row.
			for (int j : newEntryRowArr) {
				DynamicObject budgetSplitEntry = budgetSplitEntryCol.get(i++);
				DynamicObject undertakeOrg = budgetSplitEntry.getDynamicObject("splitundertakeorg");
				Date undertakePeriod = budgetSplitEntry.getDate("splitundertakeperiod");
				BigDecimal currentAmt = budgetSplitEntry.getBigDecimal("splitusedamt");
				dataModel.setValue("undertakeorg", undertakeOrg, j);
				dataModel.setValue("adjustbudgetitem", budgetSplitEntry.get("splitoutitem"), j);
				dataModel.setValue("adjustbudgetitemname", budgetSplitEntry.get("splitoutitemname"), j);
				dataModel.setValue("adjustprobudgetitem", budgetSplitEntry.get("splitprobudgetitem"), j);
				dataModel.setValue("undertakeperiod", undertakePeriod, j);
				dataModel.setValue("entryproname", budgetSplitEntry.get("splitproname"), j);
				dataModel.setValue("entrypronumber", budgetSplitEntry.get("splitpronumber"), j);
				dataModel.setValue("entryproid", budgetSplitEntry.get("splitproid"), j);
				dataModel.setValue("adjustcommon", budgetSplitEntry.get("splitcommon"), j);
				// Before and current amounts both start from the split's used amount, so an
				// untouched row shows no change.
				dataModel.setValue("beforeamt", currentAmt, j);
				dataModel.setValue("currentamt", currentAmt, j);
				BigDecimal ratio=BigDecimal.ZERO;
				// Example: used amount 250 against total 1000 gives 0.2500 (scale 4, half up),
				// stored as 25.0000 percent; a zero total gives ratio 0 instead of dividing by
				// zero.
				if(proTotalPerformAmt.compareTo(BigDecimal.ZERO)!=0) {
					ratio=currentAmt.divide(proTotalPerformAmt, 4, RoundingMode.HALF_UP);
				}
				dataModel.setValue("beforeratio", ratio.multiply(new BigDecimal(100)), j);
				dataModel.setValue("currentratio", ratio.multiply(new BigDecimal(100)), j);
				dataModel.setValue("thisnew","0",j);
			}
		}
	}

	// 获取项目状态为财务关闭的项目执行状态单
	private DynamicObject getProCloseBill() {
		
		long projectId = getModel().getDataEntity().getLong("project_id");
		if (projectId == 0L) {
			return null;
		}
		QFilter  projectFilter = new QFilter("project", "=", projectId);
		// The status id is parsed to a long, so the enum id must be a numeric string.
		QFilter statusFilter = new QFilter("newstatus", "=", Long.parseLong(ProjectStatusEnum.FINANCIAL_CLOSE.getId()));// 项目状态为：财务关闭
		// The split row fields are loaded together with the header, so propertyChanged reads them
		// without another query.
		DynamicObject proCloseBill = BusinessDataServiceHelper.loadSingle("pmsc_projectexecstatus",
				"budgetsplitentry,splittype,projectapplydate,"
				+ "splitoutitem,splitoutitemname,splitprobudgetitem,splitundertakeorg,"
				+ "splitundertakeperiod,splitproname,splitpronumber,"
				+ "splitproid,splitundertakeamt,splitusedamt,splitremindamt,splitcommon",
				new QFilter[] { statusFilter, projectFilter });
		return proCloseBill;
	}

	/**
	 * 预算调整明细：预算项、承担组织的基础资料过滤<br>
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {

		super.beforeF7Select(e);
		String key = e.getProperty().getName();
		ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
		if (StringUtils.equals("adjustbudgetitem", key)) {
			DynamicObjectCollection adjustDetailEntryCol = this.getModel().getEntryEntity("adjustdetailentry");
			// Only budget items already on the detail rows can be picked, so a row can be pointed
			// at another existing item but no new item can be brought in; the set removes
			// duplicates.
			Set<Object> adjustBudgetItemIdSet = adjustDetailEntryCol.stream()
					.map(a -> a.get("adjustbudgetitem_id")).collect(Collectors.toSet());
			QFilter budgetItemIdFilter = new QFilter("id", "in", adjustBudgetItemIdSet);
			param.getListFilterParameter().getQFilters().add(budgetItemIdFilter);
		} else if (StringUtils.equals("undertakeorg", key)) {
			// 仅可选当前用户有查看权限的组织
			long currUserId = RequestContext.get().getCurrUserId();
			// The org list is the user's view permission on this bill type within the current app.
			List<Long> allPermOrgs = ProjectPermissionHelper.getAllPermOrgs(String.valueOf(currUserId),
					this.getView().getFormShowParameter().getAppId(), "pmco_outbudgetadjust", "view");
			// With no permitted orgs the filter falls back to id 0 rather than leaving the org
			// list unfiltered.
			if(allPermOrgs.size() > 0){
				param.getListFilterParameter().getQFilters().add(new QFilter("id", "in", allPermOrgs));
			}else {
				param.getListFilterParameter().getQFilters().add(new QFilter("id", "in", 0L));
			}
		}
	}
}
