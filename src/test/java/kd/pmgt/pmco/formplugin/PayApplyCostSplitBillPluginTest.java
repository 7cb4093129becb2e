/*
 * Drives the payment application cost split form through BillView over records saved into a
 * cleared store. The store holds project P with contracts K1 and K2, payment applications of 600
 * and 400 for K1 and 300 for K2, and earlier split bills of 700 for K1 under dimension D and 50
 * under Dx. The tests check which records each F7 offers, which fields are mandatory, how auto
 * fetch and contract selection build the contract rows, and how split sub-rows sum into
 * cursplitamt. The helper rows prints each contract row as its name and four amounts, so every
 * expectation is a plain string such as "K1 1000 700 0 300".
 */
package kd.pmgt.pmco.formplugin;

import static java.util.stream.Collectors.joining;
import static kd.bos.bill.BillOperationStatus.EDIT;
import static kd.pmgt.pmco.formplugin.Records.listed;
import static kd.pmgt.pmco.formplugin.Records.saveRecord;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The payment application cost split, through the form pmco_payapplycostsplit. */
public class PayApplyCostSplitBillPluginTest {
    private static final String FORM = "pmco_payapplycostsplit";
    /**
     * root is the parent of the business org; n is a project with new budget control; d is the
     * business org's dimension; status is the contract status that contract selection accepts.
     */
    private DynamicObject root, p, n, d, k1, k2, status;
    private BillView view;
    private IDataModel model;

    @Before
    public void setUp() {
        SaveServiceHelper.clear();
        root = saveRecord("bos_org");
        // The business org sits under root, while dimension Dx and the system parameter in
        // mandatoryFlagsOnOpening are stored on root.
        DynamicObject org = saveRecord("bos_org", "parent", root);
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setOrgId(org.getLong("id"));
        // Grants user 7 a permission item on cost dimensions for the business org; the item id is
        // used exactly as given.
        saveRecord("perm_userperm", "user", 7L, "app", "pmbs", "entity", "pmbs_cost_dimension", "permitem", "47150e89000000ac", "org", org);
        p = saveRecord("bd_project", "name", "P", "systemtype", "PMGT");
        // N has newbudgetctrl set, and projectChangeClearsAndRefusesNewControl expects the form to
        // refuse it.
        n = saveRecord("bd_project", "name", "N", "systemtype", "PMGT", "newbudgetctrl", true);
        // Q has no systemtype, so the project F7 leaves it out.
        saveRecord("bd_project", "name", "Q");
        // D is created by the business org, Ds by no org and Dx by root; the dimension F7 lists D
        // and Ds but not Dx.
        d = saveRecord("pmbs_cost_dimension", "name", "D", "createorg", org);
        saveRecord("pmbs_cost_dimension", "name", "Ds");
        DynamicObject dx = saveRecord("pmbs_cost_dimension", "name", "Dx", "createorg", root);
        // Only the leaf item I1 is listed by the cost item F7; I0 is not a leaf.
        saveRecord("pmbs_costitem", "name", "I1", "costdimension", d, "isleaf", true);
        saveRecord("pmbs_costitem", "name", "I0", "costdimension", d);
        // Of the three budgets only B1 is both OUT and valid, and it is the one the budget F7
        // lists.
        saveRecord("pmas_outbudget", "name", "B1", "project", p, "sourcetype", "OUT", "isvalid", true);
        saveRecord("pmas_outbudget", "name", "B2", "project", p, "sourcetype", "IN", "isvalid", true);
        saveRecord("pmas_outbudget", "name", "B3", "project", p, "sourcetype", "OUT");
        status = saveRecord("pmct_contractstatus", "number", "09");
        k1 = con("name", "K1");
        k2 = con("name", "K2");
        // K1's applications sum to 1000 and K2's to 300; these are the sumpayappamt values that
        // auto fetch shows.
        pay(k1, 600, 400);
        pay(k2, 300);
        split(d, k1, 700);
        // The 50 split under Dx does not count for dimension D, so K1's hissplitamt is 700.
        split(dx, k1, 50);
        view = BillView.create(FORM);
        model = view.getModel();
    }

    /** A contract of P that the contract selection lists, but for the values given. */
    private DynamicObject con(Object... values) {
        // The defaults come first, so a name repeated in values is set later and overrides its
        // default, as selectContractsFiltersAndAppends does for isincost, contractstatus and
        // contractpaycontrol.
        return saveRecord("pmct_outcontract", Stream.concat(Stream.of("project", p, "isincost", true,
                "contractpaycontrol", "paycontrol", "contractstatus", status), Stream.of(values)).toArray());
    }

    private void pay(DynamicObject contract, int... amounts) {
        // Saves one payment application on P for each amount.
        Arrays.stream(amounts).forEach(a -> saveRecord("pmct_payapply", "project", p, "contract", contract, "applyamt", new BigDecimal(a)));
    }

    /** An earlier saved bill that split amt of the contract under dim. */
    private static void split(DynamicObject dim, DynamicObject contract, int amt) {
        // The bill is saved straight to the store without going through the form.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(FORM);
        bill.set("costdimension", dim);
        DynamicObject row = bill.getDynamicObjectCollection("costdetails").addNew();
        row.set("contract", contract);
        row.set("cursplitamt", new BigDecimal(amt));
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    private void ready() {
        // Project and dimension are what auto fetch and contract selection need, plus a period
        // when isperiod is on.
        model.setValue("project", p);
        model.setValue("costdimension", d);
    }

    private static String names(ListShowParameter list) {
        return names(list.getBillFormId(), list);
    }

    private static String names(String entity, ListShowParameter list) {
        // Sorted and comma-joined, so the expected strings do not depend on load order.
        return listed(entity, list).map(r -> r.getString("name")).sorted().collect(joining(","));
    }

    /** Each row: contract, sumpayappamt, hissplitamt, cursplitamt, residueamt. */
    private static String rows(BillView v) {
        return v.getModel().getEntryEntity("costdetails").stream().map(r -> r.getDynamicObject("contract").getString("name")
                + Stream.of("sumpayappamt", "hissplitamt", "cursplitamt", "residueamt")
                .map(f -> " " + r.getBigDecimal(f)).collect(joining())).collect(joining("|"));
    }

    private EntryGrid grid(String key) {
        return view.getControl(key);
    }

    private String colors() {
        // Gives one foreground colour per cell style, in the order the grid returns them.
        return grid("costdetails").getCellStyles().stream().map(CellStyle::getForeColor).collect(joining(","));
    }

    private String shown() {
        // Lists each shown form as form id, pk and status, joined by "|".
        return view.getShownForms().stream().map(f -> (BillShowParameter) f)
                .map(s -> s.getFormId() + " " + s.getPkId() + " " + s.getBillStatus()).collect(joining("|"));
    }

    /** Mandatory: period, cost dimension, cost item. */
    private static String must(BillView v) {
        return ((FieldEdit) v.getControl("period")).isMustInput() + " " + ((FieldEdit) v.getControl("costdimension")).isMustInput()
                + " " + ((SubEntryGrid) v.getControl("costsplitdetails")).isMustInput("costitem");
    }

    @Test
    public void viewDetailOpensOwnForms() {
        ready();
        view.invokeOperation("autogetdata");
        // -1 addresses a header field, and 0 the first contract row.
        view.viewDetail("project", -1);
        view.viewDetail("contract", 0);
        assertEquals("pmbs_projectdetail " + p.getPkValue() + " VIEW|pmct_outcontract " + k1.getPkValue() + " VIEW", shown());
    }

    @Test
    public void mandatoryFlagsOnOpening() {
        // A new bill has an optional period, a mandatory dimension and a mandatory cost item.
        assertEquals("false true true", must(view));
        model.setValue("isperiod", true);
        view.invokeOperation("save");
        // With the pmbs parameter mustinputcostitem set to false on root, reopening the saved bill
        // with isperiod on gives a mandatory period and an optional dimension and cost item.
        saveRecord("bos_sysparam", "app", "pmbs", "org", root, "key", "mustinputcostitem", "value", false);
        assertEquals("true false false", must(BillView.open(FORM, model.getDataEntity().getPkValue(), EDIT)));
    }

    @Test
    public void f7Lists() {
        assertEquals("D,Ds", names(view.f7("costdimension", -1)));
        assertEquals("N,P", names(view.f7("project", -1)));
        // With no project chosen, no budget passes the filter.
        assertEquals("", names(view.f7("probudget", 0)));
        // The cost item F7 does not open without a dimension; the first notification says so.
        assertNull(view.f7("costitem", 0));
        // Clearing the org makes the dimension F7 refuse as well, with the second notification.
        model.setValue("org", null);
        assertNull(view.f7("costdimension", -1));
        assertEquals(Arrays.asList("请选择成本维度。", "请选择业务组织。"), view.getNotifications());
        ready();
        assertEquals("B1", names(view.f7("probudget", 0)));
        assertEquals("I1", names(view.f7("costitem", 0)));
    }

    @Test
    public void projectChangeClearsAndRefusesNewControl() {
        // Two rows and an amount are set first to show that choosing a project clears both.
        model.batchCreateNewEntryRow("costdetails", 2);
        model.setValue("costamount", 5);
        model.setValue("project", p);
        assertEquals(0, model.getEntryEntity("costdetails").size());
        assertEquals("0", model.getValue("costamount").toString());
        assertTrue(view.getNotifications().isEmpty());
        // N is refused: the value is reset to null and one notification names the project.
        model.setValue("project", n);
        assertNull(model.getValue("project"));
        assertTrue(view.getNotifications().size() == 1 && view.getNotifications().get(0).startsWith("项目“N”已经"));
    }

    @Test
    public void isPeriodTogglesPeriod() {
        // isperiod makes the period mandatory, and turning it off again clears the chosen period.
        model.setValue("isperiod", true);
        assertEquals("true true true", must(view));
        model.setValue("period", saveRecord("bd_period"));
        model.setValue("isperiod", false);
        assertEquals("false true true", must(view));
        assertNull(model.getValue("period"));
    }

    @Test
    public void autoGetFillsRowsAndColours() {
        ready();
        view.invokeOperation("autogetdata");
        // hissplitamt counts only D's splits, so K1 gets 700 and K2 none; residue here is applied
        // minus earlier split, 1000 − 700 = 300.
        assertEquals("K1 1000 700 0 300|K2 300 0 0 300", rows(view));
        split(d, k2, 500);
        view.invokeOperation("autogetdata");
        // K2 now shows 300 − 500 = −200, and the row with the negative residue is coloured red
        // while the other stays black.
        assertEquals("K1 1000 700 0 300|K2 300 500 0 -200", rows(view));
        assertEquals("#000000,#FF0000", colors());
        DynamicObject m = saveRecord("bd_period");
        // The application in period m makes the period filter keep only K2 with 80 applied; its
        // earlier split stays 500, so the residue is 80 − 500 = −420, and K1 drops out because it
        // has no application in m.
        saveRecord("pmct_payapply", "project", p, "contract", k2, "applyamt", new BigDecimal(80), "period", m);
        model.setValue("isperiod", true);
        model.setValue("period", m);
        view.invokeOperation("autogetdata");
        assertEquals("K2 80 500 0 -420", rows(view));
    }

    @Test
    public void autoGetAndSelectNeedProjectDimensionPeriod() {
        for (String op : new String[] {"autogetdata", "selectcontract"}) {
            // Each operation is tried on a fresh view, so the notifications of one do not mix into
            // the other.
            BillView v = BillView.create(FORM);
            IDataModel m = v.getModel();
            assertFalse(v.invokeOperation(op));
            m.setValue("project", p);
            assertFalse(v.invokeOperation(op));
            m.setValue("costdimension", d);
            m.setValue("isperiod", true);
            // With isperiod on but no period, the third refusal is raised.
            assertFalse(v.invokeOperation(op));
            assertEquals(Arrays.asList("请选择项目。", "请选择成本维度。", "请选择期间。"), v.getNotifications());
        }
    }

    @Test
    public void selectContractsFiltersAndAppends() {
        // X1 is not in cost, X2 has another status, X3 has no pay control and X4 has no payment
        // application, so none of them is offered.
        pay(con("name", "X1", "isincost", false), 10);
        pay(con("name", "X2", "contractstatus", saveRecord("pmct_contractstatus", "number", "03")), 10);
        pay(con("name", "X3", "contractpaycontrol", "none"), 10);
        con("name", "X4");
        ready();
        assertTrue(view.invokeOperation("selectcontract"));
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        // Selection opens a multi-select contract list that offers only K1 and K2.
        assertEquals("pmct_outcontractf7 true K1,K2", list.getBillFormId() + " " + list.isMultiSelect() + " " + names("pmct_outcontract", list));
        // Closing the list with no selection adds no rows.
        view.closeForm(list, null);
        assertEquals("", rows(view));
        view.closeForm(list, pick(k1));
        view.invokeOperation("selectcontract");
        // The second list leaves out K1, which is already a row.
        list = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("K2", names("pmct_outcontract", list));
        view.closeForm(list, pick(k2));
        assertEquals("K1 1000 700 0 300|K2 300 0 0 300", rows(view));
        // The newly appended K2 row ends up selected.
        assertArrayEquals(new int[] {1}, grid("costdetails").getSelectRows());
    }

    private static ListSelectedRowCollection pick(DynamicObject contract) {
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(contract.getPkValue(), ""));
        return picked;
    }

    @Test
    public void splitLinesSumUp() {
        ready();
        // Without a selected contract row, adding a split line is refused.
        assertFalse(view.invokeOperation("newsubentry"));
        assertEquals(Arrays.asList("请选择一个合同。"), view.getNotifications());
        view.invokeOperation("autogetdata");
        view.invokeOperation("newsubentry");
        model.setValue("splitamount", 100, 0);
        view.invokeOperation("newsubentry");
        model.setValue("splitamount", 250, 1);
        // K1's cursplitamt is the sum of its split lines, 100 + 250 = 350, while its residue stays
        // 300.
        assertEquals("K1 1000 700 350 300|K2 300 0 0 300", rows(view));
        // New split lines take the header's dimension.
        assertEquals(d.getPkValue(), ((DynamicObject) model.getValue("subcostdimension", 1)).getPkValue());
        grid("costsplitdetails").selectRows(0, true);
        view.invokeOperation("deletesubentry");
        // Deleting the 100 line leaves 250.
        assertEquals("K1 1000 700 250 300|K2 300 0 0 300", rows(view));
    }

    @Test
    public void reopenRefreshesTempSaved() {
        ready();
        view.invokeOperation("autogetdata");
        model.setValue("cursplitamt", 100, 0);
        view.invokeOperation("save");
        Object pk = model.getDataEntity().getPkValue();
        pay(k1, 200);
        // Reopened, the bill recomputes from the store: K1 has 1000 + 200 = 1200 applied, and its
        // residue is 1200 − 700 − 100 = 400.
        assertEquals("K1 1200 700 100 400|K2 300 0 0 300", rows(BillView.open(FORM, pk, EDIT)));
        // Saved with status B, the bill reopens with its stored values unchanged.
        model.setValue("billstatus", "B");
        view.invokeOperation("save");
        assertEquals("K1 1000 700 100 300|K2 300 0 0 300", rows(BillView.open(FORM, pk, EDIT)));
        // Auto fetch rebuilds the rows and resets cursplitamt to 0, so the residue is 1200 − 700 =
        // 500.
        view.invokeOperation("autogetdata");
        assertEquals("K1 1200 700 0 500|K2 300 0 0 300", rows(view));
        // A contract whose payment applications are gone is refreshed to none.
        DynamicObject moved = BusinessDataServiceHelper.loadSingle("pmct_payapply", new QFilter[] {new QFilter("contract", "=", k2.getPkValue())});
        // Moving K2's only application to N leaves K2 with nothing on P.
        moved.set("project", n);
        SaveServiceHelper.save(new DynamicObject[] {moved});
        model.setValue("billstatus", "A");
        view.invokeOperation("save");
        // Back at status A, the reopen refreshes K2 to all zeros while keeping its row.
        assertEquals("K1 1200 700 0 500|K2 0 0 0 0", rows(BillView.open(FORM, pk, EDIT)));
    }
}
