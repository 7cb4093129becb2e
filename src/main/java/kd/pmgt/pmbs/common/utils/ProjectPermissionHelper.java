package kd.pmgt.pmbs.common.utils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Orgs where a user holds a permission item on a form of an app, read from the permission grants
 * (perm_userperm: user, app, entity, permitem, org) and the items (perm_permitem: id, number).
 */
public class ProjectPermissionHelper {
    /** By the permission item's number, such as "view". */
    public static List<Long> getAllPermOrgs(String userId, String appId, String entityNumber, String permItem) {
        DynamicObject item = BusinessDataServiceHelper.loadSingle("perm_permitem",
                new QFilter[] {new QFilter("number", "=", permItem)});
        return getAllPermOrgsByPermItem(null, userId, appId, entityNumber, item == null ? "" : item.getString("id"));
    }

    /**
     * By the permission item's id. viewType names the org view the orgs are seen in; the grants here
     * are kept in a single view, so it does not narrow them.
     */
    public static List<Long> getAllPermOrgsByPermItem(String viewType, String userId, String appId, String entityNumber,
            String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNumber)
                .and("permitem", "=", permItemId);
        return Arrays.stream(BusinessDataServiceHelper.load("perm_userperm", "org", new QFilter[] {filter}))
                .map(grant -> grant.getLong("org")).distinct().collect(Collectors.toList());
    }
}
