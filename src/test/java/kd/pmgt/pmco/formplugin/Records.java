package kd.pmgt.pmco.formplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Stores the records the form tests need and reads what a shown list offers. */
final class Records {
    private Records() {
    }

    static DynamicObject fill(DynamicObject record, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    static DynamicObject saveRecord(String entity, Object... namesAndValues) {
        return SaveServiceHelper.save(new DynamicObject[] {fill(BusinessDataServiceHelper.newDynamicObject(entity), namesAndValues)})[0];
    }

    /** The records of the entity that the list's filters keep. */
    static Stream<DynamicObject> listed(String entity, ListShowParameter list) {
        return Arrays.stream(BusinessDataServiceHelper.load(entity, "",
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0])));
    }

    /** The pks of the records that the list shows. */
    static List<Object> listedPks(ListShowParameter list) {
        return listed(list.getBillFormId(), list).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
