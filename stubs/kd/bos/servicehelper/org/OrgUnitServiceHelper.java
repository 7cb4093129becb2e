/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {
    /** The org (bos_org) with no parent; 0 when no org is stored. */
    public static long getRootOrgId() {
        DynamicObject root = BusinessDataServiceHelper.loadSingle("bos_org",
                new QFilter[] {new QFilter("parent", "=", 0L)});
        return root == null ? 0L : root.getLong("id");
    }
}
