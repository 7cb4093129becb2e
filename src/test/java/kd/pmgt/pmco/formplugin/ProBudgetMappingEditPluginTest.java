/*
 * Drives the project budget mapping bill through BillView over a store holding projects P and R,
 * mapping dimensions D1 and D2 with three values each, budgets, and two saved bills: R with D1,
 * and P with D2 (billPd2, with rows V20 and V21). The tests cover how an opened bill shows its
 * dimension as a type combo and copies value names, and what the value and budget F7s offer. They
 * also check how a multi-pick spreads over rows. Finally, they check that a change of dimension or
 * project is refused when it duplicates another bill's pair, and that on a bill with rows it asks
 * for confirmation before clearing them. Most tests reopen billPd2 through open, so they depend on
 * setUp having saved it.
 */
package kd.pmgt.pmco.formplugin;

import static kd.pmgt.pmco.formplugin.Records.listedPks;
import static kd.pmgt.pmco.formplugin.Records.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.ItemClassTypeEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The project budget mapping bill, driven through form pmco_probudgetmapping. */
public class ProBudgetMappingEditPluginTest {
    private static final String BILL = "pmco_probudgetmapping";
    private static final String D1 = "pmbs_dimvalue1";
    private static final String D2 = "pmbs_dimvalue2";
    private DynamicObject o1;
    private DynamicObject p;
    private DynamicObject r;
    private DynamicObject budget;
    private DynamicObject billPd2;
    /**
     * Indexed by dimension number, so v[1] and v[2] hold the values and v[0] stays empty.
     */
    private final DynamicObject[][] v = new DynamicObject[3][3];

    /** Projects P, R; dimensions D1, D2 with three values each; budgets; bills R/D1 and P/D2. */
    @Before
    public void setUp() {
        SaveServiceHelper.clear();
        o1 = saveRecord("bos_org", "name", "O1");
        RequestContext.get().setOrgId(o1.getLong("id"));
        p = saveRecord("bd_project", "name", "P");
        r = saveRecord("bd_project", "name", "R");
        for (int d = 1; d <= 2; d++) {
            // Each mapping dimension's id and number are the name of its value entity, which is
            // what D1 and D2 hold and what the dimension field and type combo take.
            saveRecord("pmbs_mappingdim", "id", "pmbs_dimvalue" + d, "number", "pmbs_dimvalue" + d, "name", "D" + d);
            for (int i = 0; i < 3; i++) {
                v[d][i] = saveRecord("pmbs_dimvalue" + d, "name", "V" + d + i);
            }
        }
        // P's budget that has a budget item is not offered by the budget F7; only budget is.
        saveRecord("pmas_outbudget", "project", p, "budgetitem", saveRecord("pmbs_budgetitem"));
        budget = saveRecord("pmas_outbudget", "project", p);
        saveRecord("pmas_outbudget", "project", r);
        // R with D1 is the pair that new bills in the change tests collide with.
        saveRecord(BILL, "project", r, "org", o1, "mappingdim", BusinessDataServiceHelper.loadSingle(D1, "pmbs_mappingdim"));
        billPd2 = saveRecord(BILL, "project", p, "org", o1, "mappingdim", BusinessDataServiceHelper.loadSingle(D2, "pmbs_mappingdim"));
        // Row 0 gets the value record and row 1 only its id; neither row sets mappingname, which
        // the form fills in on opening.
        billPd2.getDynamicObjectCollection("entryentity").addNew().set("mappingvalue", v[2][0]);
        billPd2.getDynamicObjectCollection("entryentity").addNew().set("mappingvalue_id", v[2][1].getPkValue());
        SaveServiceHelper.save(new DynamicObject[] {billPd2});
    }

    @Test
    public void openingShowsDimensionAsTypeAndValueNames() {
        BillView view = open(BillOperationStatus.EDIT);
        List<ComboItem> items = ((ItemClassTypeEdit) view.getControl("mappingdimtype")).getComboItems();
        // Only the bill's own dimension appears in the combo.
        assertEquals(1, items.size());
        assertEquals("D2", items.get(0).getCaption().toString());
        assertEquals(D2, view.getModel().getValue("mappingdimtype"));
        // The name is copied from V20 when the bill opens.
        assertEquals("V20", view.getModel().getValue("mappingname", 0));
        assertEquals(v[2][1].getPkValue(), pk(view, "mappingvalue", 1));
    }

    @Test
    public void f7FiltersValuesAndBudgets() {
        BillView view = open(BillOperationStatus.EDIT);
        // Adds row 2 for the F7s to act on.
        view.invokeOperation("newentry");
        ListShowParameter values = view.f7("mappingvalue", 2);
        assertTrue(values.isMultiSelect());
        // V20 and V21 are already used by rows, so only V22 is offered.
        assertEquals(Collections.singletonList(v[2][2].getPkValue()), listedPks(values));
        // Of P's budgets, only the one without a budget item is offered.
        assertEquals(Collections.singletonList(budget.getPkValue()), listedPks(view.f7("probudget", 2)));

        BillView fresh = BillView.create(BILL);
        fresh.invokeOperation("newentry");
        // With no project, the budget F7 is refused.
        assertNull(fresh.f7("probudget", 0));
        assertEquals("[请先选择项目。]", fresh.getNotifications().toString());
    }

    @Test
    public void picksFillRowsAndProject() {
        BillView view = BillView.create(BILL);
        BillModel m = view.getModel();
        m.setValue("mappingdim", D1);
        // Picking from the project F7 sets the header project.
        view.closeForm(view.f7("project", 0), pick(p));
        assertEquals(p.getPkValue(), pk(view, "project", -1));
        for (int i = 0; i < 3; i++) {
            view.invokeOperation("newentry");
        }
        // Row 1's budget is carried into the rows that the pick adds.
        m.setValue("probudget", budget.getPkValue(), 1);
        ListShowParameter shown = view.f7("mappingvalue", 1);
        // An empty pick leaves the three rows as they are.
        view.closeForm(shown, new ListSelectedRowCollection());
        assertEquals(3, m.getEntryEntity("entryentity").size());
        // With three values picked on row 1, the first fills row 1 and two new rows are inserted
        // after it, 3 + 2 = 5; each takes its value's name and row 1's budget, and the former row
        // 2 ends at index 4, still empty.
        view.closeForm(shown, pick(v[1]));
        assertEquals(5, m.getEntryEntity("entryentity").size());
        for (int i = 0; i < 3; i++) {
            assertEquals(v[1][i].getPkValue(), pk(view, "mappingvalue", 1 + i));
            assertEquals("V1" + i, m.getValue("mappingname", 1 + i));
            assertEquals(budget.getPkValue(), pk(view, "probudget", 1 + i));
        }
        assertNull(m.getValue("mappingvalue", 4));
    }

    @Test
    public void changingDimension() {
        BillView view = BillView.create(BILL);
        view.getModel().setValue("mappingdim", D2);
        assertEquals(D2, view.getModel().getValue("mappingdimtype"));
        view.getModel().setValue("project", r.getPkValue());
        view.invokeOperation("newentry");
        // R already has a D1 bill, so D1 is refused and D2 is restored without a confirmation.
        view.getModel().setValue("mappingdim", D1);
        assertEquals("[此映射维度已存在相同项目的数据，请在已有记录上编辑。]", view.getNotifications().toString());
        assertEquals(D2, pk(view, "mappingdim", -1));
        assertNull(view.getConfirmMessage());

        view = open(BillOperationStatus.EDIT);
        // On a bill with rows, the change asks for confirmation that the rows will be cleared.
        view.getModel().setValue("mappingdim", D1);
        assertEquals("切换维度映射将清空分录数据，请确认是否继续？", view.getConfirmMessage());
        // Answering No restores D2 and keeps both rows.
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(D2, pk(view, "mappingdim", -1));
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        view.getModel().setValue("mappingdim", D1);
        // Answering Yes clears the rows and rebuilds the combo with D1.
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.getModel().getEntryEntity("entryentity").isEmpty());
        assertEquals(D1, ((ItemClassTypeEdit) view.getControl("mappingdimtype")).getComboItems().get(0).getValue());
        // The bill's own saved pair is no duplicate.
        view.getModel().setValue("mappingdim", D2);
        assertEquals(D2, view.getModel().getValue("mappingdimtype"));
        assertTrue(view.getNotifications().isEmpty());
        // No after a change from an empty dimension keeps the new one.
        view.getModel().setValue("mappingdim", null);
        view.invokeOperation("newentry");
        view.getModel().setValue("mappingdim", D1);
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(D1, pk(view, "mappingdim", -1));
    }

    @Test
    public void changingProject() {
        BillView view = BillView.create(BILL);
        view.getModel().setValue("mappingdim", D1);
        view.invokeOperation("newentry");
        // R with D1 duplicates the saved R/D1 bill, so the project is cleared without a
        // confirmation.
        view.getModel().setValue("project", r.getPkValue());
        assertEquals("[此项目已存在相同映射维度的数据，请在已有记录上编辑。]", view.getNotifications().toString());
        assertNull(view.getModel().getValue("project"));
        assertNull(view.getConfirmMessage());

        view = open(BillOperationStatus.EDIT);
        // The org is changed before the project so the test can see that change undone.
        view.getModel().setValue("org", saveRecord("bos_org", "name", "O2"));
        view.getModel().setValue("project", r.getPkValue());
        assertEquals("切换项目会清空预算项映射分录，是否继续？", view.getConfirmMessage());
        // Answering No restores project P and org O1, and the org field ends up disabled.
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(p.getPkValue(), pk(view, "project", -1));
        assertEquals(o1.getPkValue(), pk(view, "org", -1));
        assertFalse(view.isEnabled("org"));
        view.getModel().setValue("project", r.getPkValue());
        // Answering Yes clears the rows; R with D2 has no bill, so R is kept.
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.getModel().getEntryEntity("entryentity").isEmpty());
        assertEquals(r.getPkValue(), pk(view, "project", -1));
    }

    @Test
    public void valueCopiesItsName() {
        BillView view = BillView.create(BILL);
        view.getModel().setValue("mappingdim", D1);
        view.invokeOperation("newentry");
        // Row 1 is the selected one while row 0 is edited.
        view.invokeOperation("newentry");
        view.getModel().setValue("mappingvalue", v[1][2].getPkValue(), 0);
        assertEquals("V12", view.getModel().getValue("mappingname", 0));
        view.getModel().setValue("mappingvalue", null, 0);
        assertNull(view.getModel().getValue("mappingname", 0));
    }

    @Test
    public void closingSkipsCheckUnlessEditing() {
        for (BillOperationStatus status : new BillOperationStatus[] {BillOperationStatus.VIEW,
                BillOperationStatus.SUBMIT, BillOperationStatus.AUDIT}) {
            // Opened for viewing, submitted or audited, close returns false; only a bill opened
            // for editing returns true.
            assertFalse(open(status).close());
        }
        assertTrue(open(BillOperationStatus.EDIT).close());
    }

    private BillView open(BillOperationStatus status) {
        // Each call reloads billPd2 from the store by its pk.
        return BillView.open(BILL, billPd2.getPkValue(), status);
    }

    private static Object pk(BillView view, String field, int row) {
        // Reads a base data field's pk, or null when the field is empty; row -1 reads the header.
        DynamicObject value = (DynamicObject) view.getModel().getValue(field, row);
        return value == null ? null : value.getPkValue();
    }

    private static ListSelectedRowCollection pick(DynamicObject... records) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject record : records) {
            // Each picked row carries the record's pk and its name.
            rows.add(new ListSelectedRow(record.getPkValue(), record.getString("name")));
        }
        return rows;
    }
}
