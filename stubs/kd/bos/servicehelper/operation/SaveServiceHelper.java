/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

/** The in-memory store: one table of copies a entity, by pk; a record saved without id gets one. */
public class SaveServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    public static synchronized DynamicObject[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            Object pk = record.getPkValue();
            if (pk == null || "0".equals(pk.toString())) {
                record.set("id", genLongId());
            }
            TABLES.computeIfAbsent(record.getDynamicObjectType().getName(), name -> new LinkedHashMap<>())
                    .put(record.getPkValue().toString(), record.copy());
        }
        return records;
    }

    public static synchronized Collection<DynamicObject> table(String entity) {
        return new ArrayList<>(TABLES.getOrDefault(entity, new LinkedHashMap<>()).values());
    }

    /** Empties the store. */
    public static synchronized void clear() {
        TABLES.clear();
    }
}
