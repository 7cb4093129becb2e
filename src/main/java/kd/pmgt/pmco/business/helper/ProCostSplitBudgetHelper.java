package kd.pmgt.pmco.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Amounts of a project's budget and contracts for the cost bills of pmco. */
public class ProCostSplitBudgetHelper {
    /** Fields of a real budget row, and where a budget control row and an adjustment row keep them. */
    private static final String[] REAL_FIELDS = {"realbudgetitem", "realbudgetitemname", "realprobudgetitem",
        "realundertakeorg", "realundertakeperiod", "realproid", "realpronumber", "realproname", "realcommon",
        "realratio", "realamt"};
    private static final String[] CONTROL_FIELDS = {"ctrlbudgetitem", "ctrlbudgetitemname", "ctrlprobudgetitem",
        "undertakeorg", "undertakeperiod", "entryproid", "entrypronumber", "entryproname", "controlinfocommon",
        "currentratio", "currentamt"};
    private static final String[] DETAIL_FIELDS = {"adjustbudgetitem", "adjustbudgetitemname", "adjustprobudgetitem",
        "undertakeorg", "undertakeperiod", "entryproid", "entrypronumber", "entryproname", "adjustcommon",
        "currentratio", "currentamt"};

    /** "performAmt": the sum of the performed amounts (performamt) of the project's contracts (pmct_outcontract). */
    public static Map<String, BigDecimal> getProjectTotalAmtMap(Object projectId) {
        DynamicObject[] contracts = BusinessDataServiceHelper.load("pmct_outcontract", "performamt",
                new QFilter[] {new QFilter("project", "=", projectId)});
        Map<String, BigDecimal> totalAmtMap = new HashMap<>(2);
        totalAmtMap.put("performAmt", Arrays.stream(contracts).map(contract -> contract.getBigDecimal("performamt"))
                .reduce(BigDecimal.ZERO, BigDecimal::add));
        return totalAmtMap;
    }

    /**
     * Rebuilds the bill's real budget entry (realbudgetentry) from the valid budget's control rows
     * (controlinfoentry) as they stand after the adjustment: a control row that an adjustment row
     * matches (same budget item, undertaking org and period) takes that row's current ratio and
     * amount; an adjustment row that matches none adds a row of its own. Returns whether the entry
     * has rows.
     */
    public static boolean setRealBudgetEntry(IDataModel model, DynamicObject validBudget) {
        List<DynamicObject> details = new ArrayList<>(model.getEntryEntity("adjustdetailentry"));
        DynamicObjectCollection realRows = model.getEntryEntity("realbudgetentry");
        realRows.clear();
        for (DynamicObject control : validBudget.getDynamicObjectCollection("controlinfoentry")) {
            DynamicObject realRow = copy(control, CONTROL_FIELDS, realRows.addNew());
            String key = key(control, "ctrlbudgetitem");
            details.stream().filter(detail -> key.equals(key(detail, "adjustbudgetitem"))).findFirst().ifPresent(detail -> {
                realRow.set("realratio", detail.getBigDecimal("currentratio"));
                realRow.set("realamt", detail.getBigDecimal("currentamt"));
                details.remove(detail);
            });
        }
        details.forEach(detail -> copy(detail, DETAIL_FIELDS, realRows.addNew()));
        model.updateEntryCache(realRows);
        return !realRows.isEmpty();
    }

    /**
     * For each contract with payment applications (pmct_payapply: project, contract, applyamt,
     * period) for the bill's project: "applyAmt", the sum of their amounts. Only the given contracts,
     * each with an entry, 0 when it has none (all contracts with some when null); only in the bill's
     * period when isperiod is ticked.
     */
    public static Map<Long, Map<String, Object>> getConPayData(List<Long> contracts, IDataModel model) {
        QFilter filter = new QFilter("project", "=", model.getValue("project"));
        if (contracts != null) {
            filter.and("contract", "in", contracts);
        }
        if ((boolean) model.getValue("isperiod")) {
            filter.and("period", "=", model.getValue("period"));
        }
        Map<Long, Map<String, Object>> conPayData = new LinkedHashMap<>();
        if (contracts != null) {
            contracts.forEach(id -> conPayData.computeIfAbsent(id, key -> new HashMap<>(2)).put("applyAmt", BigDecimal.ZERO));
        }
        for (DynamicObject payApply : BusinessDataServiceHelper.load("pmct_payapply", "contract,applyamt", new QFilter[] {filter})) {
            Map<String, Object> conPay = conPayData.computeIfAbsent(payApply.getLong("contract"), id -> new HashMap<>(2));
            conPay.merge("applyAmt", payApply.getBigDecimal("applyamt"), (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
        }
        return conPayData;
    }

    /**
     * Appends one costdetails row per contract (the given ones; all with payment applications when
     * null): its accumulated payment application amount, what other saved bills of this form with
     * the same cost dimension already split for it, no current split, and the residue.
     */
    public static void updateCostDetails(DynamicObjectCollection costDetails, List<Long> contracts, IDataModel model) {
        Map<Long, Map<String, Object>> conPayData = getConPayData(contracts, model);
        DynamicObject bill = model.getDataEntity();
        DynamicObject[] otherBills = BusinessDataServiceHelper.load(bill.getDynamicObjectType().getName(), "costdetails",
                new QFilter[] {new QFilter("costdimension", "=", bill.get("costdimension")),
                    new QFilter("id", "not in", bill.getPkValue())});
        Collection<Long> contractIds = contracts != null ? contracts : conPayData.keySet();
        for (Long contractId : contractIds) {
            BigDecimal applyAmt = (BigDecimal) conPayData.get(contractId).get("applyAmt");
            BigDecimal hisSplitAmt = Arrays.stream(otherBills).flatMap(other -> other.getDynamicObjectCollection("costdetails").stream())
                    .filter(row -> row.getLong("contract") == contractId)
                    .map(row -> row.getBigDecimal("cursplitamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
            DynamicObject costDetail = costDetails.addNew();
            costDetail.set("contract", BusinessDataServiceHelper.loadSingle(contractId, "pmct_outcontract"));
            costDetail.set("sumpayappamt", applyAmt);
            costDetail.set("hissplitamt", hisSplitAmt);
            costDetail.set("cursplitamt", BigDecimal.ZERO);
            costDetail.set("residueamt", applyAmt.subtract(hisSplitAmt));
        }
    }

    private static DynamicObject copy(DynamicObject source, String[] fields, DynamicObject realRow) {
        for (int i = 0; i < fields.length; i++) {
            realRow.set(REAL_FIELDS[i], source.get(fields[i]));
        }
        return realRow;
    }

    /** Budget item, undertaking org and period of a row. */
    private static String key(DynamicObject row, String budgetItemField) {
        return row.getLong(budgetItemField) + "|" + row.getLong("undertakeorg") + "|" + row.getDate("undertakeperiod");
    }
}
