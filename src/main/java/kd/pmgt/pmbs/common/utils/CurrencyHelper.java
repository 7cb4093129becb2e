package kd.pmgt.pmbs.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Accounting org and currency of an org (bos_org: accountorg, currency). */
public class CurrencyHelper {
    /** The accounting org of the org as a map whose "id" is its pk; null when it has none. */
    public static Map<String, Object> getAccountOrg(Long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
        DynamicObject accountOrg = org == null ? null : org.getDynamicObject("accountorg");
        if (accountOrg == null) {
            return null;
        }
        Map<String, Object> accountOrgMap = new HashMap<>(2);
        accountOrgMap.put("id", accountOrg.getLong("id"));
        return accountOrgMap;
    }

    /** The currency of the accounting org; null when it has none. */
    public static DynamicObject getCurrency(Long accountOrgId) {
        DynamicObject accountOrg = BusinessDataServiceHelper.loadSingle(accountOrgId, "bos_org");
        return accountOrg == null ? null : accountOrg.getDynamicObject("currency");
    }
}
