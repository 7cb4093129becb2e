package kd.pmgt.pmbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamHelper {
    /** The value of an app's parameter for an org (bos_sysparam: app, org, key, value); null when unset. */
    public static Object getSystemParameter(String key, String appNumber, long orgId) {
        DynamicObject param = BusinessDataServiceHelper.loadSingle("bos_sysparam", new QFilter[] {
            new QFilter("app", "=", appNumber).and("org", "=", orgId).and("key", "=", key)});
        return param == null ? null : param.get("value");
    }
}
