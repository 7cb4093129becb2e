/*
 * Drives the edit form of a project budget mapping bill: the header holds a project, an org and a
 * mapping dimension, and an entry grid lists mapping values, each with a display name and an
 * optional project budget. Before the project budget and mapping value pickers open, their lists
 * are filtered; after a multi-selection of mapping values, the selections are spread over the
 * current row and newly inserted rows. Changing the dimension or the project first rejects a pair
 * that another saved bill already holds, then asks before clearing existing entries. The page
 * cache carries the previous dimension, project and org from the change event to the confirm
 * callback, so a cancel can restore them.
 */
package kd.pmgt.pmco.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.ItemClassTypeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.business.helper.ProBudgetControlHelper;
import kd.pmgt.pmco.formplugin.base.AbstractPmcoBillPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 项目预算映射编辑插件
 */
public class ProBudgetMappingEditPlugin extends AbstractPmcoBillPlugin {

    /**
     * Used only to log the exception caught while filling a selected mapping value into the
     * current row.
     */
    private static final Log logger = LogFactory.getLog(ProBudgetMappingEditPlugin.class);

    /**
     * Primary key, as a string, of the dimension that was set before a change that needs
     * confirmation; read back when the user declines clearing the entries.
     */
    private static final String PAGE_CACHE_MAPPING_DIM_ID = "mappingdimid";
    /**
     * Written only when a project change would clear existing rows; restored together with the
     * cached org when the user declines.
     */
    private static final String PAGE_CACHE_OLD_PROJECT_ID = "old_projectId";
    /**
     * Stored next to the old project id and may be put as null when the project was cleared.
     */
    private static final String PAGE_CACHE_NEW_PROJECT_ID = "new_projectId";
    /**
     * Set after binding and after each project change that needs no confirmation, so that a
     * declined project change can also restore the org.
     */
    private static final String PAGE_CACHE_OLD_ORG_ID = "old_orgId";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit projectEdit = this.getControl("project");
        if (null != projectEdit) {
            projectEdit.addBeforeF7SelectListener(this);
        }
        BasedataEdit proBudgetEdit = this.getControl("probudget");
        if (null != proBudgetEdit) {
            proBudgetEdit.addBeforeF7SelectListener(this);
        }
        ItemClassEdit mappingValueEdit = this.getControl("mappingvalue");
        if (null != mappingValueEdit) {
            mappingValueEdit.addBeforeF7SelectListener(this);
        }


    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org != null) {
            this.getPageCache().put(PAGE_CACHE_OLD_ORG_ID, org.getPkValue().toString());
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        DynamicObject newMappingDim = (DynamicObject) this.getModel().getValue("mappingdim");
        setBudgetMappingType(newMappingDim);
        this.getView().updateView("mappingdimtype");

        DynamicObjectCollection budgetMappingEntities = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        for (DynamicObject budgetMappingEntity : budgetMappingEntities) {
            DynamicObject mappingValue = budgetMappingEntity.getDynamicObject("mappingvalue");
            if (null == mappingValue) {
                long mappingValueId = budgetMappingEntity.getLong("mappingvalue_id");
                DynamicObject mappingValueObject = BusinessDataServiceHelper.loadSingle(Long.valueOf(mappingValueId),
                        newMappingDim.getString("number"));
                budgetMappingEntity.set("mappingvalue", mappingValueObject);
            } else {
                // The name property is looked up on the value's own entity type rather than a
                // fixed field key, because the type follows whichever dimension the bill uses.
                budgetMappingEntity.set("mappingname",
                        mappingValue.get(((BasedataEntityType) mappingValue.getDynamicObjectType()).getNameProperty()));
            }
        }
        // The rows were changed directly on the data entity, so the grid must be redrawn to show
        // them.
        this.getView().updateView("entryentity");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent args) {
        super.beforeF7Select(args);

        String key = args.getProperty().getName();
        ListShowParameter parameter = (ListShowParameter) args.getFormShowParameter();
        switch (key) {
            case "mappingvalue" :{
                DynamicObjectCollection mappingEntry = this.getModel().getEntryEntity("entryentity");
                // Collects the ids of values already used in the grid and excludes them from the
                // picker, so the same value cannot be chosen twice in one bill. Rows without a
                // value are skipped. For example, rows holding 5 and 8 open a list without ids 5
                // and 8.
                Set<Long> mappingValueIdSet = mappingEntry.stream().filter(dyn -> dyn.getDynamicObject("mappingvalue") != null)
                        .map((dyn -> dyn.getDynamicObject("mappingvalue").getLong("id"))).collect(Collectors.toSet());

                parameter.setMultiSelect(true);
                QFilter selectedFilter = new QFilter("id","not in", mappingValueIdSet);
                parameter.getListFilterParameter().getQFilters().add(selectedFilter);
                // The close callback tagged "mappingvalue" sends the selected rows to
                // closedCallBack, which writes them into the grid itself, because multi-select may
                // return several rows.
                parameter.setCloseCallBack(new CloseCallBack(this, "mappingvalue"));
                break;
            }
            case "probudget" :{
                // The budget list depends on the project, so without a project the picker is
                // cancelled and a tip asks the user to choose one first.
                DynamicObject project = (DynamicObject) this.getModel().getValue("project");
                if (null == project) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择项目。", "ProBudgetMappingEditPlugin_0",
                            "pmgt-pmco-formplugin", new Object[0]));
                    args.setCancel(true);
                    break;
                }
                // Lists only the budgets that ProBudgetControlHelper returns for this project and
                // whose budgetitem reference equals 0; both filters must hold.
                Set<Long> proBudgetIds = ProBudgetControlHelper.getProBudgetByPro(
                        Long.parseLong(project.getPkValue().toString()), null, false);
                QFilter proBudgetFilter = new QFilter("id","in", proBudgetIds);
                QFilter emptyBudgetItemFilter = new QFilter("budgetitem","=",0L);
                parameter.getListFilterParameter().getQFilters().add(proBudgetFilter);
                parameter.getListFilterParameter().getQFilters().add(emptyBudgetItemFilter);
                break;
            }
            case "project" :
                parameter.setCloseCallBack(new CloseCallBack(this, "selectPro"));
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("mappingvalue".equals(e.getActionId())) {
            // The index is read before any row is inserted, because the extra selections are
            // placed directly below this row.
            int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            // 1.非空校验
            ListSelectedRowCollection list = (ListSelectedRowCollection) e.getReturnData();
            // A dialog closed without a selection leaves the grid untouched.
            if (list == null || list.isEmpty()) {
                return;
            }
            // 2.赋值
            try {
                // Writes between beginInit and endInit do not trigger propertyChanged, so the name
                // set here is not overwritten by the mapping value handler.
                this.getModel().beginInit();
                this.getModel().setValue("mappingvalue", list.get(0).getPrimaryKeyValue(), currentRowIndex);
                this.getModel().setValue("mappingname", list.get(0).getName(), currentRowIndex);
                this.getModel().endInit();
            }catch (NullPointerException exception) {
                this.getModel().endInit();
                this.getView().showErrorNotification(ResManager.loadKDString("设置多类别基础资料缓存异常，请在“映射维度类型”字段下主动配置“多类别基础资料类型”。",
                        "ProBudgetMappingEditPlugin_1", "pmgt-pmco-formplugin", new Object[0]));
                logger.error(exception);
                return;
            }

            // The current row's budget is copied to every inserted row so that they share it. For
            // example, three selections made on row 2 fill row 2 and insert rows 3 and 4 in the
            // same order.
            DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", currentRowIndex);
            DynamicObject proBudget = rowEntity.getDynamicObject("probudget");
            this.getModel().beginInit();
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    int insertIndex = this.getModel().insertEntryRow("entryentity", currentRowIndex + i);
                    this.getModel().setValue("mappingvalue", list.get(i).getPrimaryKeyValue(), insertIndex);
                    this.getModel().setValue("mappingname", list.get(i).getName(), insertIndex);
                    if (proBudget != null) {
                        this.getModel().setValue("probudget", proBudget, insertIndex);
                    }
                }
            }
            this.getModel().endInit();

            this.getView().updateView("entryentity");
        }else if (StringUtils.equals(e.getActionId(), "selectPro")) {
            if(e.getReturnData() != null) {
                ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
                ListSelectedRow selectedRow = returnData.get(0);
                // Set outside init mode, so the project branch of propertyChanged runs its
                // duplicate check and confirmation for this value.
                this.getModel().setValue("project", selectedRow.getPrimaryKeyValue());
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        switch (callBackId) {
            case "mappingdim" :{
                if (MessageBoxResult.Yes.equals(result)) {
                    // 新数据，清空原有映射分录值
                    DynamicObject mappingDim = (DynamicObject) this.getModel().getValue("mappingdim");
                    // changeMappingDim rebuilds the type field and empties the grid for the
                    // dimension now in the model.
                    changeMappingDim(mappingDim);
                } else {
                    // The old dimension is restored in init mode so propertyChanged does not ask
                    // again. If no id was cached because the old dimension was empty, the new
                    // dimension stays.
                    String mappingDimId = this.getPageCache().get(PAGE_CACHE_MAPPING_DIM_ID);
                    if (StringUtils.isNoneBlank(mappingDimId)) {
                        this.getModel().beginInit();
                        this.getModel().setValue("mappingdim", mappingDimId);
                        this.getView().updateView("mappingdim");
                        this.getModel().endInit();
                    }
                }
                break;
            }
            case "project" :{
                if (MessageBoxResult.Yes.equals(result)) {
                    // 新数据，清空原有映射分录值
                    DynamicObjectCollection budgetMappingEntities = this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryentity");
                    budgetMappingEntities.clear();
                    this.getView().updateView("entryentity");
                } else {
                    // Restores both project and org in init mode, then locks the org field when an
                    // org id was restored, so it cannot be changed separately from the project.
                    String projectId = this.getPageCache().get(PAGE_CACHE_OLD_PROJECT_ID);
                    String orgId = this.getPageCache().get(PAGE_CACHE_OLD_ORG_ID);
                    this.getModel().beginInit();
                    this.getModel().setValue("project",projectId);
                    this.getModel().setValue("org",orgId);

                    if (StringUtils.isNoneBlank(orgId)) {
                        this.getView().setEnable(false, "org");
                    }
                    this.getView().updateView("project");
                    this.getView().updateView("org");
                    this.getModel().endInit();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        ChangeData changeData = args.getChangeSet()[0];
        Object oldValue = changeData.getOldValue();
        Object newValue = changeData.getNewValue();

        // Whether the grid has rows decides between applying a change immediately and asking
        // first.
        DynamicObjectCollection budgetMappingEntities = this.getModel()
                .getEntryEntity("entryentity");
        switch (propName) {
            case "mappingdim" :{
                // 校验是否已存在相同项目和映射维度的数据
                DynamicObject newMappingDim = (DynamicObject) newValue;

                // Rejects a dimension when another saved pmco_probudgetmapping bill has the same
                // dimension and project. The bill's own id is allowed, so an existing bill may
                // keep its pair: found id 12 while editing id 10 is rejected, and found id 10
                // passes. The check is skipped when no project is set yet.
                if (newValue != null) {
                    QFilter qFilter = new QFilter("mappingdim", "=", newMappingDim.getPkValue());
                    DynamicObject project = (DynamicObject) this.getModel().getValue("project");
                    if (project != null) {
                        qFilter.and("project", "=", project.getPkValue());
                        DynamicObject duplicateBill = BusinessDataServiceHelper.loadSingle("pmco_probudgetmapping", "id",
                                new QFilter[] {qFilter});
                        if (duplicateBill != null
                                && duplicateBill.getLong("id") != Long.parseLong(this.getModel().getValue("id").toString())) {
                            this.getView().showTipNotification(ResManager.loadKDString("此映射维度已存在相同项目的数据，请在已有记录上编辑。",
                                    "ProBudgetMappingEditPlugin_2", "pmgt-pmco-formplugin", new Object[0]));
                            // The old value is put back in init mode, so this handler does not
                            // run again and ask about the rejected value. The break skips the
                            // clear-entries logic for the rejected value.
                            this.getModel().beginInit();
                            this.getModel().setValue("mappingdim", oldValue);
                            this.getModel().endInit();
                            this.getView().updateView("mappingdim");
                            break;
                        }
                    }
                }

                // With rows present, the old dimension is cached and confirmCallBack completes the
                // change. With an empty grid, the new dimension is applied at once.
                if (!budgetMappingEntities.isEmpty()) {
                    if (oldValue != null) {
                        DynamicObject oldMappingDim = (DynamicObject) oldValue;
                        this.getPageCache().put(PAGE_CACHE_MAPPING_DIM_ID, oldMappingDim.getPkValue().toString());
                    } else {
                        this.getPageCache().remove(PAGE_CACHE_MAPPING_DIM_ID);
                    }
                    this.getView().showConfirm(ResManager.loadKDString("切换维度映射将清空分录数据，请确认是否继续？",
                            "ProBudgetMappingEditPlugin_3", "pmgt-pmco-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("mappingdim", this));
                } else {
                    changeMappingDim(newMappingDim);
                }
                break;
            }
            case "project" :{
                DynamicObject oldProject = (DynamicObject) oldValue;
                DynamicObject newProject = (DynamicObject) newValue;
                // 校验是否已存在相同项目和映射维度的数据
                if (newValue != null) {
                    // The same duplicate check in the other direction: the new project is rejected
                    // if another bill already pairs it with the current dimension. The check is
                    // skipped when no dimension is set.
                    QFilter qFilter = new QFilter("project", "=",
                            Long.parseLong(newProject.getPkValue().toString()));
                    DynamicObject mappingDim = (DynamicObject) this.getModel().getValue("mappingdim");
                    if (mappingDim != null) {
                        qFilter.and("mappingdim", "=", mappingDim.getPkValue());
                        DynamicObject duplicateBill = BusinessDataServiceHelper.loadSingle("pmco_probudgetmapping", "id",
                                new QFilter[] {qFilter});
                        if (duplicateBill != null
                                && duplicateBill.getLong("id") != Long.parseLong(this.getModel().getValue("id").toString())) {
                            this.getView().showTipNotification(ResManager.loadKDString("此项目已存在相同映射维度的数据，请在已有记录上编辑。",
                                    "ProBudgetMappingEditPlugin_5", "pmgt-pmco-formplugin", new Object[0]));
                            this.getModel().beginInit();
                            this.getModel().setValue("project", oldProject);
                            this.getModel().endInit();
                            this.getView().updateView("project");
                            break;
                        }
                    }
                }


                // Confirmation is needed only when a project was set before and rows exist.
                // Choosing a first project or changing it on an empty grid applies directly.
                if (oldValue != null && !budgetMappingEntities.isEmpty()) {
                    this.getPageCache().put(PAGE_CACHE_OLD_PROJECT_ID, oldProject.getPkValue().toString());
                    this.getPageCache().put(PAGE_CACHE_NEW_PROJECT_ID,
                            newProject != null ? newProject.getPkValue().toString() : null);
                    this.getView().showConfirm(ResManager.loadKDString("切换项目会清空预算项映射分录，是否继续？",
                            "ProBudgetMappingEditPlugin_4", "pmgt-pmco-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("project",this));
                } else {
                    // In the no-confirmation path, the current org becomes the restore point for a
                    // later declined project change.
                    this.getPageCache().put(PAGE_CACHE_OLD_ORG_ID, this.getModel().getDataEntity().getDynamicObject("org").getPkValue().toString());
                }
                break;
            }
            case "mappingvalue" : {
                // The name is written into the row whose value changed, copied from the value's
                // name property. Clearing the value also clears the name.
                int rowIndex = changeData.getRowIndex();
                if (newValue != null) {
                    DynamicObject baseData = (DynamicObject) newValue;
                    this.getModel().setValue("mappingname", baseData.getString(((BasedataEntityType) baseData.getDynamicObjectType()).getNameProperty()), rowIndex);
                }else {
                    this.getModel().setValue("mappingvalue", null, rowIndex);
                    this.getModel().setValue("mappingname", null, rowIndex);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 关闭校验数据变更
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // For bills opened in view, submitted or audited status, closing skips the unsaved-change
        // check, so no save prompt appears.
        super.beforeClosed(e);
        BillView billView = (BillView) e.getSource();
        BillShowParameter billShowParameter = (BillShowParameter) billView.getFormShowParameter();
        int billStatus = billShowParameter.getBillStatus().getValue();
        if (billStatus == BillOperationStatus.VIEW.getValue() || billStatus == BillOperationStatus.SUBMIT.getValue() || billStatus == BillOperationStatus.AUDIT.getValue()) {
            e.setCheckDataChange(false);
        }
    }

    /**
     * A null dimension empties the type field's choices and value. In every case the entry rows
     * are removed, since they belong to the previous dimension, and both the type field and the
     * grid are redrawn.
     */
    private void changeMappingDim(DynamicObject mappingDim) {
        if (mappingDim != null) {
            setBudgetMappingType(mappingDim);
        } else {
            ((ItemClassTypeEdit) this.getView().getControl("mappingdimtype")).setComboItems(null);
            this.getModel().setValue("mappingdimtype", null);
        }
        DynamicObjectCollection budgetMappingEntities = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        budgetMappingEntities.clear();
        this.getView().updateView("mappingdimtype");
        this.getView().updateView("entryentity");
    }

    /**
     * Makes the dimension type field offer exactly one choice: the dimension itself. Its primary
     * key string serves as id, value and entity name for EntityMetadataCache, with the dimension
     * name as caption. For example, key "bd_x" yields one item "bd_x", item type bd_x, and base
     * entity ids ["bd_x"]. A null dimension changes nothing.
     */
    private void setBudgetMappingType(DynamicObject mappingDim) {
        if (mappingDim != null) {
            ItemClassTypeEdit selectDimTypeFields = this.getControl("mappingdimtype");
            List<ComboItem> propertyItems = new ArrayList<>();
            List<String> baseEntityIds = new ArrayList<>();
            String baseDataValue = mappingDim.getPkValue() + "";
            ComboItem comboItem = new ComboItem();
            comboItem.setId(baseDataValue);
            comboItem.setValue(baseDataValue);
            comboItem.setCaption(new LocaleString(mappingDim.getString("name")));
            propertyItems.add(comboItem);
            baseEntityIds.add(baseDataValue);
            selectDimTypeFields.setComboItems(propertyItems);
            // 设置基础资料会自动默认
            ItemClassTypeProp prop = (ItemClassTypeProp) selectDimTypeFields.getProperty();
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(baseDataValue);
            prop.setItemType(mainEntityType);
            prop.setBaseEntityIds(baseEntityIds);
            // The value is set only after the combo items and item type are in place, so the value
            // is one of the offered choices.
            this.getModel().setValue("mappingdimtype", baseDataValue);
        }
    }
}
