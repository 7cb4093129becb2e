/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** A form's data. An entry field addressed without a row means the entry's current row. */
public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    boolean getDataChanged();

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    int getEntryCurrentRowIndex(String entry);

    void deleteEntryData(String entry);

    int[] batchCreateNewEntryRow(String entry, int count);

    int insertEntryRow(String entry, int row);

    void updateEntryCache(DynamicObjectCollection rows);

    void beginInit();

    void endInit();
}
