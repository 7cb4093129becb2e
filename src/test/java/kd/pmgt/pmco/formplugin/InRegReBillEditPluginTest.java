/*
 * Opens the income registration bill through BillView after open() has rebuilt its records, then
 * acts on it as a user would and checks the model and the forms it shows. open(full) clears saved
 * data, saves currencies, orgs, confirmation objects, standards, periods and two bills, sets the
 * current org and creates the view. row() and pick() wrap the common steps of adding an entry row
 * and choosing a bill from the list that the bill number click shows.
 */
package kd.pmgt.pmco.formplugin;

import static kd.pmgt.pmco.formplugin.Records.listedPks;
import static kd.pmgt.pmco.formplugin.Records.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The income registration bill (pmco_inregrebill) opened as the host opens it. */
public class InRegReBillEditPluginTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;
    /**
     * Set by open() so that tests can compare the form's values by primary key.
     */
    private DynamicObject acc, curC, curD, acc2, std, period, x, y, b1, b2;

    /**
     * Saves a recognition standard with one inrevfetchentry row per object. A null object still
     * adds a row, just without formmeta.
     */
    private static DynamicObject std(String enable, DynamicObject... objects) {
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject("pmbs_inrevrecognition");
        s.set("enable", enable);
        for (DynamicObject o : objects) {
            s.getDynamicObjectCollection("inrevfetchentry").addNew().set("formmeta", o);
        }
        return SaveServiceHelper.save(new DynamicObject[] {s})[0];
    }

    /** Full data, or (full false) an org without accounting org, no enabled standard, no current period. */
    private BillView open(boolean full) {
        // Needed because a test may call open() twice. Without it, a full=false open would still
        // find the enabled standard, period and accounting org saved by the earlier full open.
        SaveServiceHelper.clear();
        long now = System.currentTimeMillis();
        curC = saveRecord("bd_currency", "number", "C");
        curD = saveRecord("bd_currency", "number", "D");
        acc = saveRecord("bos_org", "currency", curC);
        acc2 = saveRecord("bos_org", "currency", curD);
        // Without an accounting org, the new bill's accountorg and currency stay null.
        DynamicObject org = full ? saveRecord("bos_org", "accountorg", acc) : saveRecord("bos_org");
        RequestContext.get().setOrgId(org.getLong("id"));
        // Its number equals the entity under which B1 and B2 are saved, so the list opened for x
        // shows those two bills.
        x = saveRecord("bos_formmeta", "number", "pmco_invoicebill");
        y = saveRecord("bos_formmeta", "number", "pmco_y");
        // A disabled standard whose object, pmco_z, must not show up in the confirmation object
        // F7.
        std("0", saveRecord("bos_formmeta", "number", "pmco_z"));
        // A past period, from now − 9 days to now − 5 days, that does not enclose now. With
        // full=false, no current period exists.
        saveRecord("bd_period", "begindate", new Date(now - 9 * DAY), "enddate", new Date(now - 5 * DAY));
        if (full) {
            // The null between x and y gives a row without an object, and the F7 test expects it
            // to add nothing to the list.
            std = std("1", x, null, y);
            // Runs from yesterday to tomorrow, so it is the period enclosing now.
            period = saveRecord("bd_period", "begindate", new Date(now - DAY), "enddate", new Date(now + DAY));
        }
        b1 = saveRecord("pmco_invoicebill", "billno", "B1");
        b2 = saveRecord("pmco_invoicebill", "billno", "B2");
        return BillView.create("pmco_inregrebill");
    }

    private static Object pk(Object o) {
        return o == null ? null : ((DynamicObject) o).getPkValue();
    }

    /** Adds a row with that confirmation object; it becomes the current row. */
    private static void row(BillView view, DynamicObject formMeta) {
        // newentry makes the new row current, so the setValue without a row index lands on it.
        view.invokeOperation("newentry");
        view.getModel().setValue("formmeta", formMeta);
    }

    /** Clicks the current row's bill number and picks that bill (null: closes without a pick). */
    private static ListShowParameter pick(BillView view, DynamicObject bill) {
        view.click("entrybillno");
        List<?> shown = view.getShownForms();
        // The list that the click opened is the last form shown.
        ListShowParameter list = (ListShowParameter) shown.get(shown.size() - 1);
        ListSelectedRowCollection picked = null;
        if (bill != null) {
            picked = new ListSelectedRowCollection();
            picked.add(new ListSelectedRow(bill.getPkValue(), bill.getString("billno")));
        }
        // A null pick stands for closing the list without choosing, which selectBill ignores.
        view.closeForm(list, picked);
        return list;
    }

    @Test
    public void newBillDefaults() {
        BillModel m = open(true).getModel();
        assertEquals(acc.getPkValue(), pk(m.getValue("accountorg")));
        assertEquals(curC.getPkValue(), pk(m.getValue("currencyfield")));
        assertEquals(std.getPkValue(), pk(m.getValue("inrevrecognition")));
        assertEquals(period.getPkValue(), pk(m.getValue("period")));
        // The second open clears the first's records, so every default must come back null.
        m = open(false).getModel();
        for (String f : new String[] {"accountorg", "currencyfield", "inrevrecognition", "period"}) {
            assertNull(f, m.getValue(f));
        }
    }

    @Test
    public void accountOrgSetsCurrency() {
        BillModel m = open(true).getModel();
        m.setValue("accountorg", acc2);
        assertEquals(curD.getPkValue(), pk(m.getValue("currencyfield")));
        // Clearing the accounting org also clears the currency.
        m.setValue("accountorg", null);
        assertNull(m.getValue("currencyfield"));
    }

    @Test
    public void confirmationObjectF7ListsTheStandardsObjects() {
        BillView view = open(true);
        view.invokeOperation("newentry");
        ListShowParameter p = view.f7("formmeta", 0);
        assertEquals("确认对象", p.getCaption());
        // Only the enabled standard's objects appear, in row order; the null row and the disabled
        // standard's pmco_z are left out.
        assertEquals(Arrays.asList(x.getPkValue(), y.getPkValue()), listedPks(p));
        view.getModel().setValue("inrevrecognition", null);
        // With no standard chosen, the F7 lists nothing.
        assertTrue(listedPks(view.f7("formmeta", 0)).isEmpty());
    }

    @Test
    public void objectChangeClearsBillNoButNotAPick() {
        BillView view = open(true);
        row(view, x);
        pick(view, b1);
        // selectBill marks its own write in the page cache, so the pick is not cleared as an
        // object change would clear it.
        assertEquals("B1", view.getModel().getValue("entrybillno", 0));
        view.getModel().setValue("formmeta", y, 0);
        // Changing the row's object afterwards empties the bill number to "".
        assertEquals("", view.getModel().getValue("entrybillno", 0));
    }

    @Test
    public void billNoClickListsAndPicks() {
        BillView view = open(true);
        row(view, x);
        ListShowParameter list = pick(view, b2);
        // The list shows the bills of x's form in the order they were saved.
        assertEquals(Arrays.asList(b1.getPkValue(), b2.getPkValue()), listedPks(list));
        assertEquals("B2", view.getModel().getValue("entrybillno", 0));
        pick(view, null);
        // Closing without a pick leaves the earlier B2 in place.
        assertEquals("B2", view.getModel().getValue("entrybillno", 0));
        row(view, null);
        // Counted before the click, because a row without an object must open no list and only
        // raise a tip.
        int shown = view.getShownForms().size();
        view.click("entrybillno");
        assertEquals(shown, view.getShownForms().size());
        assertEquals(1, view.getNotifications().size());
    }

    @Test
    public void hyperlinkOpensTheBill() {
        BillView view = open(true);
        row(view, x);
        pick(view, b2);
        row(view, y);
        // Row 1 has object y but no bill number, so clicking it opens nothing.
        view.hyperLinkClick("entrybillno", 1);
        view.hyperLinkClick("entrybillno", 0);
        List<?> shown = view.getShownForms();
        // The two forms are the list from pick() and the bill opened from row 0.
        assertEquals(2, shown.size());
        BillShowParameter bill = (BillShowParameter) shown.get(1);
        assertEquals("pmco_invoicebill", bill.getFormId());
        assertEquals(b2.getPkValue(), bill.getPkId());
        assertEquals(BillOperationStatus.VIEW, bill.getBillStatus());
        // A row without a bill, or whose object changed since, opens nothing.
        view.getModel().setValue("formmeta", y, 0);
        view.hyperLinkClick("entrybillno", 0);
        assertEquals(2, shown.size());
    }
}
