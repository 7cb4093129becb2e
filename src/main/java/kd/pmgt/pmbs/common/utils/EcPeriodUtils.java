package kd.pmgt.pmbs.common.utils;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EcPeriodUtils {
    /** The period (bd_period) whose begin and end dates enclose now; null when none does. */
    public static DynamicObject getCurrentPeriod() {
        Date now = new Date();
        return Arrays.stream(BusinessDataServiceHelper.load("bd_period", "id,begindate,enddate", null))
                .filter(period -> !now.before(period.getDate("begindate")) && !now.after(period.getDate("enddate")))
                .findFirst().orElse(null);
    }
}
