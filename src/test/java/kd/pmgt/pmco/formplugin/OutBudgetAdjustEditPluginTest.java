/*
 * Drives the outgoing budget adjustment form through BillView against records saved into a cleared
 * SaveServiceHelper store. It checks what choosing a project fills in, which detail rows may be
 * deleted, when save and submit refill the real budget rows, and what the F7 lists offer. setUp
 * builds one shared fixture per test. The helpers budget and closeBill rewrite the stored budget
 * and close bills, so a test changes the control mode or adds a close bill just before the form
 * step that reads it. Row amounts 250 and 750 come from closeBill, and the total 1000 from P's two
 * contracts.
 */
package kd.pmgt.pmco.formplugin;

import static kd.pmgt.pmco.formplugin.Records.fill;
import static kd.pmgt.pmco.formplugin.Records.listedPks;
import static kd.pmgt.pmco.formplugin.Records.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetCtlModeEnum;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ProjectStatusEnum;

/** The outgoing budget adjustment, through form pmco_outbudgetadjust. */
public class OutBudgetAdjustEditPluginTest {
    /**
     * DETAIL holds the adjustment rows the form fills; REAL holds the real budget rows that
     * assertReal reads.
     */
    private static final String DETAIL = "adjustdetailentry", REAL = "realbudgetentry";
    private static final String OCCUPY = BudgetCtlModeEnum.CONTROLANDOCCUPY.getValue();
    private static final long CLOSE = Long.parseLong(ProjectStatusEnum.FINANCIAL_CLOSE.getId());
    /**
     * One date serves as every period and apply date, so filled-in values can be compared by
     * equality.
     */
    private final Date day = new Date(0);
    /**
     * Three items are saved but only the first two go into the budget and the close bills, so
     * items[2] is the one the item F7 must leave out; orgs are the two orgs user 7 may view.
     */
    private final DynamicObject[] items = new DynamicObject[3], orgs = new DynamicObject[2];
    private DynamicObject p, q, budget;

    /** P: budget, close bill (250, 750), performed 1000; Q: a bill of another status; two grants. */
    @Before
    public void setUp() {
        // Clears the stored records, so each test starts from only what setUp saves.
        SaveServiceHelper.clear();
        // The context org gets no user permission record, so it stays out of the undertaking org
        // list.
        RequestContext.get().setOrgId(saveRecord("bos_org").getLong("id"));
        RequestContext.get().setCurrUserId(7L);
        Object view = saveRecord("perm_permitem", "number", "view").getPkValue();
        for (int i = 0; i < 3; i++) {
            items[i] = saveRecord("pmbs_budgetitem");
        }
        for (int i = 0; i < 2; i++) {
            orgs[i] = saveRecord("bos_org");
            // Grants user 7 view on this form for each org; the F7 test later switches to user 8,
            // who has no such record.
            saveRecord("perm_userperm", "user", 7L, "app", "pmco", "entity", "pmco_outbudgetadjust", "permitem", view, "org", orgs[i]);
        }
        p = saveRecord("bd_project");
        q = saveRecord("bd_project");
        // Performed amounts 400 and 600 add up to the 1000 expected as totalamount.
        saveRecord("pmct_outcontract", "project", p, "performamt", 400);
        saveRecord("pmct_outcontract", "project", p, "performamt", 600);
        budget = fill(BusinessDataServiceHelper.newDynamicObject("pmas_outbudget"), "project", p,
                "sourcetype", BudgetSourceTypeEnum.OUT.getValue(), "isvalid", true);
        for (int i = 0; i < 2; i++) {
            // Control rows pair item i with org i at 300 and 700, so every control row has its own
            // item and org pair.
            fill(budget.getDynamicObjectCollection("controlinfoentry").addNew(), "ctrlbudgetitem", items[i],
                    "undertakeorg", orgs[i], "undertakeperiod", day, "currentamt", 300 + 400 * i);
        }
        // The budget record is stored only through budget(), here and in the later calls that
        // change mode or validity.
        budget(OCCUPY, true);
        // P gets a financial close bill and Q gets a bill whose status id 1 is not the close
        // status, so choosing Q finds no close bill.
        closeBill(p, CLOSE);
        closeBill(q, 1L);
    }

    @Test
    public void choosingProjectFillsRowsFromCloseBill() {
        IDataModel m = chosen(p).getModel();
        assertEquals(day, m.getValue("projectapplydate"));
        assertEquals("s", m.getValue("splittype"));
        assertEquals(new BigDecimal(1000), m.getValue("totalamount"));
        // Each ratio is the split amount over the total, times 100: 250 / 1000 gives 25.0000 and
        // 750 / 1000 gives 75.0000.
        assertRows(m, "25.0000", "75.0000");
        // A project without a financial close bill keeps nothing of the one before.
        m.setValue("project", q.getPkValue());
        assertEquals(Arrays.asList(null, null, BigDecimal.ZERO, 0), Arrays.asList(m.getValue("projectapplydate"),
                m.getValue("splittype"), m.getValue("totalamount"), m.getEntryEntity(DETAIL).size()));
        // Once Q has a close bill, clearing and re-choosing the project makes the form read it
        // again.
        closeBill(q, CLOSE);
        m.setValue("project", null);
        m.setValue("project", q.getPkValue());
        // Q has no contracts, so the total is 0; both rows still appear, and both ratios come out
        // as 0.
        assertEquals(BigDecimal.ZERO, m.getValue("totalamount"));
        assertRows(m, "0", "0");
    }

    @Test
    public void onlyHandAddedRowsCanBeDeleted() {
        BillView view = chosen(p);
        IDataModel m = view.getModel();
        // The added row is row 2, and it gets 0 for ratio and amount instead of close bill values.
        assertTrue(view.invokeOperation("newadjustdetailentry"));
        assertEquals("[0, 0]", Arrays.asList(m.getValue("beforeratio", 2), m.getValue("beforeamt", 2)).toString());
        assertTrue(delete(view, 2));
        // Row 0 was filled from the close bill, so the delete is refused and the notification
        // checked below is raised.
        assertFalse(delete(view, 0));
        assertEquals(2, m.getEntryEntity(DETAIL).size());
        assertEquals(Arrays.asList("自动带入的行不可删除，仅可删除新增的行。"), view.getNotifications());
        // With no row picked, delete removes none.
        assertTrue(view.invokeOperation("save"));
        // The reopened view has no selected row, so the delete operation still reports success but
        // removes nothing.
        view = BillView.open("pmco_outbudgetadjust", m.getDataEntity().getPkValue(), BillOperationStatus.EDIT);
        assertTrue(view.invokeOperation("deladjustdetailentry"));
        assertEquals(2, view.getModel().getEntryEntity(DETAIL).size());
    }

    @Test
    public void saveFillsRealBudgetWhenControlAndOccupy() {
        BillView view = chosen(p);
        IDataModel m = view.getModel();
        // Row 1 now pairs item 1 with org 0, a pair that no control row has.
        m.setValue("undertakeorg", orgs[0], 1);
        assertTrue(view.invokeOperation("save"));
        // The 250 of row 0 (item 0, org 0) takes the place of the control row's 300; the control
        // row for item 1 and org 1 keeps its 700; the new pair of row 1 adds 750.
        assertReal(m, "[250, 700, 750]");
        // Row 0 is set to 1 and saved under control-only mode, then under control-and-occupy with
        // an invalid budget; the unchanged real rows show that neither save refills them.
        m.setValue("currentamt", 1, 0);
        budget("control", true);
        assertTrue(view.invokeOperation("save"));
        budget(OCCUPY, false);
        assertTrue(view.invokeOperation("save"));
        assertReal(m, "[250, 700, 750]");
    }

    @Test
    public void submitNeedsSavedUnchangedBill() {
        BillView view = chosen(p);
        // A bill that was never saved cannot be submitted; this raises the first notification.
        assertFalse(view.invokeOperation("submit"));
        budget("control", true);
        // Saving under control-only mode, so this save does not fill the real rows.
        assertTrue(view.invokeOperation("save"));
        budget(OCCUPY, true);
        // Submit under control-and-occupy fills the real rows from the two unchanged rows, whose
        // pairs match both control rows: 250 and 750.
        assertTrue(view.invokeOperation("submit"));
        assertReal(view.getModel(), "[250, 750]");
        // Any edit after the save makes the next submit fail with the second notification.
        view.getModel().setValue("currentamt", 1, 0);
        assertFalse(view.invokeOperation("submit"));
        assertEquals(Arrays.asList("请先保存，再提交。", "数据已发生变更，请先保存，再提交。"), view.getNotifications());
    }

    @Test
    public void f7ListsRowItemsAndPermittedOrgs() {
        BillView view = chosen(p);
        // Only the items of the budget's rows are listed, so items[2] is absent.
        assertEquals(Arrays.asList(items[0].getPkValue(), items[1].getPkValue()), listedPks(view.f7("adjustbudgetitem", 0)));
        assertEquals(Arrays.asList(orgs[0].getPkValue(), orgs[1].getPkValue()), listedPks(view.f7("undertakeorg", 0)));
        RequestContext.get().setCurrUserId(8L);
        // User 8 has no permission record, so no org is listed.
        assertTrue(listedPks(view.f7("undertakeorg", 0)).isEmpty());
    }

    private BillView chosen(DynamicObject project) {
        BillView view = BillView.create("pmco_outbudgetadjust");
        // Setting the project is what triggers the fill from the close bill.
        view.getModel().setValue("project", project.getPkValue());
        return view;
    }

    private void budget(String mode, boolean valid) {
        // This mutates the shared budget record, so each call keeps the fields set by the calls
        // before it.
        SaveServiceHelper.save(new DynamicObject[] {fill(budget, "budgetcontrolmode", mode, "isvalid", valid)});
    }

    private void closeBill(DynamicObject project, long status) {
        // The status record is saved with the given id, and the split amounts 250 + 500 * i give
        // 250 and 750.
        DynamicObject bill = fill(BusinessDataServiceHelper.newDynamicObject("pmsc_projectexecstatus"), "project", project,
                "newstatus", saveRecord("pmbs_projectstatus", "id", status), "projectapplydate", day, "splittype", "s");
        for (int i = 0; i < 2; i++) {
            fill(bill.getDynamicObjectCollection("budgetsplitentry").addNew(), "splitoutitem", items[i],
                    "splitundertakeorg", orgs[i], "splitundertakeperiod", day, "splitusedamt", new BigDecimal(250 + 500 * i));
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
    }

    private static boolean delete(BillView view, int row) {
        ((EntryGrid) view.getControl(DETAIL)).selectRows(row, true);
        // The row is selected first so that the delete acts on it; the return value tells whether
        // the operation went through.
        return view.invokeOperation("deladjustdetailentry");
    }

    /**
     * Checks that both rows carry the close bill amounts as before and current values, carry the
     * given ratios, and are not flagged as hand-added.
     */
    private static void assertRows(IDataModel m, String... ratios) {
        assertEquals(2, m.getEntryEntity(DETAIL).size());
        for (int i = 0; i < 2; i++) {
            DynamicObject row = m.getEntryRowEntity(DETAIL, i);
            for (String f : new String[] {"before", "current"}) {
                assertEquals(new BigDecimal(250 + 500 * i), row.getBigDecimal(f + "amt"));
                assertEquals(new BigDecimal(ratios[i]), row.getBigDecimal(f + "ratio"));
            }
            assertFalse(row.getBoolean("thisnew"));
        }
    }

    private static void assertReal(IDataModel m, String amounts) {
        // Compares realamt values as a list string, so both the order and the BigDecimal scale
        // matter, e.g. "[250, 750]".
        assertEquals(amounts, m.getEntryEntity(REAL).stream().map(row -> row.get("realamt")).collect(Collectors.toList()).toString());
    }
}
