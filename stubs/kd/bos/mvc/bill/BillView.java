/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.ItemClassTypeEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * An open bill form: it creates the plug-ins that the form's metadata names and calls their events
 * as a user's actions would, one method an action. What it shows (notifications, forms, the confirm
 * asked, flags) is kept for reading.
 */
public class BillView implements IFormView {
    private final MainEntityType type;
    private final BillShowParameter showParameter = new BillShowParameter();
    private final BillModel model;
    private final List<AbstractBillPlugIn> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private String confirmMessage;
    private ConfirmCallBackListener confirmListener;

    private BillView(MainEntityType type, DynamicObject data, BillOperationStatus status) {
        this.type = type;
        showParameter.setFormId(type.getName());
        showParameter.setAppId(type.getAppId());
        showParameter.setPkId(data.getPkValue());
        showParameter.setBillStatus(status);
        model = new BillModel(this, type, data);
        if (status == BillOperationStatus.ADDNEW) {
            model.applyDefaults(data, type);
        }
        for (String plugin : type.getPlugins()) {
            try {
                AbstractBillPlugIn instance = (AbstractBillPlugIn) Class.forName(plugin).getDeclaredConstructor().newInstance();
                instance.setView(this);
                plugins.add(instance);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + plugin, e);
            }
        }
        fire(plugin -> plugin.registerListener(new EventObject(this)));
    }

    /** Opens a new bill: an id, the metadata's defaults, the current org as main org, status "A". */
    public static BillView create(String formId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        DynamicObject data = new DynamicObject(type);
        data.set("id", SaveServiceHelper.genLongId());
        FieldProp org = type.getProperty("org");
        if (org != null) {
            data.set("org", BusinessDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), org.getRefEntity()));
        }
        if (type.getProperty("billstatus") != null) {
            data.set("billstatus", "A");
        }
        BillView view = new BillView(type, data, BillOperationStatus.ADDNEW);
        view.fire(plugin -> plugin.afterCreateNewData(new EventObject(view)));
        view.fire(plugin -> plugin.afterBindData(new EventObject(view)));
        return view;
    }

    /** Opens a stored bill in the given status. */
    public static BillView open(String formId, Object pk, BillOperationStatus status) {
        DynamicObject data = BusinessDataServiceHelper.loadSingle(pk, formId);
        BillView view = new BillView(EntityMetadataCache.getDataEntityType(formId), data, status);
        view.fire(plugin -> plugin.afterLoadData(new EventObject(view)));
        view.fire(plugin -> plugin.afterBindData(new EventObject(view)));
        return view;
    }

    // ---- the user's actions ----

    public void click(String key) {
        TextEdit control = getControl(key);
        for (ClickListener listener : control.getClickListeners()) {
            listener.click(new EventObject(control));
        }
    }

    /** F7 on a reference field at a row of its entry: the list shown, or null when cancelled. */
    public ListShowParameter f7(String key, int row) {
        FieldProp prop = focus(key, row);
        BasedataEdit edit = getControl(key);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("itemclass".equals(prop.getType())
                ? (String) model.getValue(prop.getRefEntity(), row) : prop.getRefEntity());
        parameter.setFormId(parameter.getBillFormId());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, prop, parameter);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        showForm(parameter);
        return parameter;
    }

    /** Views the detail of a reference field's record; unless cancelled its bill opens in view status. */
    public void viewDetail(String key, int row) {
        FieldProp prop = focus(key, row);
        BasedataEdit edit = getControl(key);
        Object pk = ((DynamicObject) model.getValue(key, row)).getPkValue();
        BeforeF7ViewDetailEvent event = new BeforeF7ViewDetailEvent(edit, pk);
        for (BeforeF7ViewDetailListener listener : edit.getBeforeF7ViewDetailListeners()) {
            listener.beforeF7ViewDetail(event);
        }
        if (!event.isCancel()) {
            BillShowParameter parameter = new BillShowParameter();
            parameter.setFormId(prop.getRefEntity());
            parameter.setPkId(pk);
            parameter.setBillStatus(BillOperationStatus.VIEW);
            showForm(parameter);
        }
    }

    public void hyperLinkClick(String field, int row) {
        FieldProp prop = focus(field, row);
        EntryGrid grid = getControl(prop.getParent().getName());
        for (HyperLinkClickListener listener : grid.getHyperClickListeners()) {
            listener.hyperLinkClick(new HyperLinkClickEvent(grid, field, row));
        }
    }

    /** Invokes an operation; false when a plug-in cancelled it. */
    public boolean invokeOperation(String key) {
        String[] operation = type.getOperations().getOrDefault(key, new String[] {"none", null});
        FormOperate operate = new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return false;
        }
        switch (operation[0]) {
            case "save":
            case "submit":
                // This stub writes the record straight through SaveServiceHelper.save and runs
                // none of the operation's validators, whereas the platform checks the bill before
                // saving it.
                SaveServiceHelper.save(new DynamicObject[] {model.getDataEntity()});
                model.setDataChanged(false);
                break;
            case "newentry":
                int row = model.batchCreateNewEntryRow(operation[1], 1)[0];
                ((EntryGrid) getControl(operation[1])).selectRows(row, true);
                break;
            case "deleteentry":
                EntryGrid grid = getControl(operation[1]);
                model.deleteEntryRows(operation[1], grid.getSelectRows());
                grid.clearSelection();
                break;
            default:
                break;
        }
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate)));
        return true;
    }

    /** Closes a form this view showed, handing its return data to its CloseCallBack. */
    public void closeForm(FormShowParameter shown, Object returnData) {
        CloseCallBack callBack = shown.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    /** Answers the confirm that is open. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    /** Closes the bill: whether the unsaved-change check is then made. */
    public boolean close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        fire(plugin -> plugin.beforeClosed(event));
        return event.isCheckDataChange();
    }

    // ---- what the view shows ----

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    // ---- IFormView ----

    @Override
    public BillModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    @Override
    public BillShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // This stub only records the parameter: no form opens and no plug-in of that form runs,
        // unlike the platform, which opens the form for the user.
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        // This stub puts tip and error messages into the same list, so the two kinds cannot be
        // told apart, while the platform shows them to the user as different kinds of notice.
        notifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // This stub ignores the options and keeps only the latest confirm, whereas the platform
        // uses MessageBoxOptions to choose which buttons the box offers.
        confirmMessage = message;
        confirmListener = listener;
    }

    @Override
    public void updateView(String key) {
        // Nothing is drawn here: what the view shows is read from the model.
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        fire(plugin -> plugin.propertyChanged(args));
    }

    void fireAfterAddRow(AfterAddRowEventArgs args) {
        fire(plugin -> plugin.afterAddRow(args));
    }

    private void fire(Consumer<AbstractBillPlugIn> event) {
        plugins.forEach(event);
    }

    /** Makes the row current (and selected) in the entry of an entry field. */
    private FieldProp focus(String key, int row) {
        FieldProp prop = type.getProperty(key);
        if (prop.getParent() != type) {
            ((EntryGrid) getControl(prop.getParent().getName())).selectRows(row, true);
        }
        return prop;
    }

    private Control createControl(String key) {
        FieldProp prop = type.getProperty(key);
        if (prop == null) {
            return null;
        }
        switch (prop.getType()) {
            case "entry":
                return prop.getParent() == type ? new EntryGrid(this, key) : new SubEntryGrid(this, key);
            case "basedata":
                return new BasedataEdit(this, key);
            case "itemclass":
                return new ItemClassEdit(this, key);
            case "itemclasstype":
                return new ItemClassTypeEdit(this, key, (ItemClassTypeProp) prop);
            case "text":
                return new TextEdit(this, key);
            default:
                return new FieldEdit(this, key);
        }
    }
}
