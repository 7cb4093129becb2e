/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Reads the in-memory store; each record read is a copy. The field list is not needed here. */
public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return SaveServiceHelper.table(entity).stream()
                .filter(record -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] records = load(entity, fields, filters);
        return records.length == 0 ? null : records[0];
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, "", filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, new QFilter[] {new QFilter("id", "=", pk)});
    }
}
