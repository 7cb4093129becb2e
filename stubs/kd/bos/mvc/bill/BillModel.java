/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.mvc.bill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The data model of a bill view. setValue converts by field type; outside beginInit/endInit a
 * change of value fires propertyChanged and marks the data changed. Subentry fields address the
 * rows under the parent entry's current row.
 */
public class BillModel implements IDataModel {
    private final BillView view;
    private final MainEntityType type;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean changed;
    private boolean init;

    BillModel(BillView view, MainEntityType type, DynamicObject data) {
        this.view = view;
        this.type = type;
        this.data = data;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject owner = owner(name, row);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject owner = owner(name, row);
        FieldProp prop = type.getProperty(name);
        if (owner == null) {
            return;
        }
        int index = prop == null || prop.getParent() == type ? 0 : row < 0 ? getEntryCurrentRowIndex(prop.getParent().getName()) : row;
        Object oldValue = owner.get(name);
        Object newValue = prop == null ? value : convert(prop, value, index);
        owner.set(name, newValue);
        if (!init && !same(oldValue, newValue)) {
            changed = true;
            view.firePropertyChanged(new PropertyChangedArgs(prop,
                    new ChangeData[] {new ChangeData(index, oldValue, newValue)}));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        // This stub ignores includeEntries and hands back the same record either way, while the
        // platform uses the flag to decide whether entry rows are loaded with it.
        return data;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        EntryProp prop = (EntryProp) type.getProperty(entry);
        DynamicObject owner = prop.getParent() == type ? data : getEntryRowEntity(prop.getParent().getName(),
                getEntryCurrentRowIndex(prop.getParent().getName()));
        return owner == null ? new DynamicObjectCollection(prop.getItemType()) : owner.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    public void setCurrentRow(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public void deleteEntryData(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        if (!rows.isEmpty()) {
            rows.clear();
            changed |= !init;
        }
    }

    public void deleteEntryRows(String entry, int[] rows) {
        DynamicObjectCollection entryRows = getEntryEntity(entry);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entryRows.size()) {
                entryRows.remove(sorted[i]);
                changed |= !init;
            }
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = rows.size();
            rows.add(newRow(entry));
        }
        afterAddRow(entry, indexes);
        return indexes;
    }

    @Override
    public int insertEntryRow(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = Math.min(row, rows.size());
        rows.add(index, newRow(entry));
        afterAddRow(entry, new int[] {index});
        return index;
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        // The model reads the rows themselves; what is left is to mark the bill as changed.
        changed |= !init;
    }

    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    /** Gives each field of the type that has a default its default. */
    void applyDefaults(DynamicObject record, EntityType recordType) {
        for (FieldProp field : recordType.getFields().values()) {
            if (field.getDefaultValue() != null) {
                record.set(field.getName(), convert(field, field.getDefaultValue(), -1));
            }
        }
    }

    private DynamicObject newRow(String entry) {
        EntryProp prop = (EntryProp) type.getProperty(entry);
        DynamicObject row = new DynamicObject(prop.getItemType());
        applyDefaults(row, prop.getItemType());
        return row;
    }

    private void afterAddRow(String entry, int[] indexes) {
        changed |= !init;
        RowDataEntity[] created = Arrays.stream(indexes).mapToObj(RowDataEntity::new)
                .toArray(RowDataEntity[]::new);
        view.fireAfterAddRow(new AfterAddRowEventArgs((EntryProp) type.getProperty(entry), created));
    }

    /** The record holding the field: the bill, or the row of its entry (the current one when row < 0). */
    private DynamicObject owner(String name, int row) {
        FieldProp prop = type.getProperty(name.endsWith("_id") && type.getProperty(name) == null
                ? name.substring(0, name.length() - 3) : name);
        if (prop == null || prop.getParent() == type) {
            return data;
        }
        String entry = prop.getParent().getName();
        return getEntryRowEntity(entry, row < 0 ? getEntryCurrentRowIndex(entry) : row);
    }

    private Object convert(FieldProp prop, Object value, int row) {
        switch (prop.getType()) {
            case "basedata":
                return reference(value, prop.getRefEntity());
            case "itemclass":
                return reference(value, (String) getValue(prop.getRefEntity(), row));
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
            case "decimal":
                return value == null ? BigDecimal.ZERO : value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "long":
                return value == null ? 0L : new BigDecimal(value.toString()).longValue();
            case "date":
                return value;
            default:
                return value == null ? null : value.toString();
        }
    }

    /** A pk or a record becomes the record loaded from the store. */
    private static Object reference(Object value, String entity) {
        if (value instanceof DynamicObject) {
            DynamicObject given = (DynamicObject) value;
            DynamicObject stored = entity == null ? null : BusinessDataServiceHelper.loadSingle(given.getPkValue(), entity);
            return stored != null ? stored : given;
        }
        if (value == null || entity == null || "".equals(value.toString()) || "0".equals(value.toString())) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(value, entity);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(String.valueOf(((DynamicObject) a).getPkValue()), String.valueOf(((DynamicObject) b).getPkValue()));
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }
}
