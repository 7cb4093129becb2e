/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /**
     * Keeps the base data that the given orgs may use: the records created by one of them and, when
     * includeShared is true, the records of no org (shared by all).
     */
    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean includeShared) {
        List<Object> orgs = new ArrayList<>(orgIds);
        if (includeShared) {
            orgs.add(0L);
        }
        return new QFilter("createorg", "in", orgs);
    }
}
