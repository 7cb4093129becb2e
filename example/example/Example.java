/*
 * Drives four pmco bill forms in turn, the way the host would. It first saves a currency, an
 * accounting org that carries it and a project org that points to the accounting org, then makes
 * the project org current before any form is created. Each section saves the records its form
 * reads, creates the form's view, sets fields or invokes an operation on its model, and prints the
 * resulting values. The sections share only the project, the contract and the current org and
 * user.
 */
package example;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.common.enums.BudgetSourceTypeEnum;
import kd.pmgt.pmbs.common.enums.ProjectStatusEnum;

/**
 * Does the host's part: sets the current user and org, stores a few records, opens each of the four
 * forms (the view creates the plug-in that the form's metadata names), performs one user action on
 * each and prints what the form then shows.
 */
public class Example {
    public static void main(String[] args) {
        // Saved first because the accounting org refers to it. The chain project org → accounting
        // org → currency is what the income registration bill reads, so it should print
        // "Accounting org" and "CNY".
        DynamicObject currency = save("bd_currency", "name", "CNY");
        DynamicObject accountOrg = save("bos_org", "name", "Accounting org", "currency", currency);
        DynamicObject org = save("bos_org", "name", "Project org", "accountorg", accountOrg);
        // Set before the first BillView.create, so every form opened below sees this org and user.
        RequestContext.get().setOrgId(org.getLong("id"));
        RequestContext.get().setCurrUserId(1L);
        DynamicObject project = save("bd_project", "name", "Bridge", "number", "P-001");

        // Income registration bill: a new bill takes the accounting org and its currency.
        IDataModel inReg = BillView.create("pmco_inregrebill").getModel();
        System.out.println("Income registration: accounting org " + name(inReg.getValue("accountorg"))
                + ", currency " + name(inReg.getValue("currencyfield")));

        // Outgoing budget adjustment: choosing the project brings its financial-close split rows.
        DynamicObject status = save("pmbs_projectstatus", "id", Long.parseLong(ProjectStatusEnum.FINANCIAL_CLOSE.getId()));
        DynamicObject closeBill = BusinessDataServiceHelper.newDynamicObject("pmsc_projectexecstatus");
        closeBill.set("project", project);
        closeBill.set("newstatus", status);
        closeBill.set("projectapplydate", new Date());
        // One split row per amount. Building BigDecimal from strings keeps 250 and 750 exact, and
        // their sum of 1000 matches the contract's performed amount.
        for (String amount : new String[] {"250", "750"}) {
            closeBill.getDynamicObjectCollection("budgetsplitentry").addNew().set("splitusedamt", new BigDecimal(amount));
        }
        SaveServiceHelper.save(new DynamicObject[] {closeBill});
        DynamicObject contract = save("pmct_outcontract", "project", project, "number", "C-001", "performamt", new BigDecimal("1000"));
        IDataModel adjust = BillView.create("pmco_outbudgetadjust").getModel();
        // Setting the project is the only user action here. Total and ratios are read back from
        // the model afterwards.
        adjust.setValue("project", project);
        System.out.println("Outgoing budget adjustment: total " + adjust.getValue("totalamount") + ", ratios "
                + adjust.getValue("currentratio", 0) + " and " + adjust.getValue("currentratio", 1));

        // Payment application cost split: auto-get fills one row per contract with payment applications.
        save("pmct_payapply", "project", project, "contract", contract, "applyamt", new BigDecimal("600"));
        save("pmct_payapply", "project", project, "contract", contract, "applyamt", new BigDecimal("400"));
        BillView split = BillView.create("pmco_payapplycostsplit");
        // Project and cost dimension are set before autogetdata because the fill filters payment
        // applications by project and other bills by cost dimension.
        split.getModel().setValue("project", project);
        split.getModel().setValue("costdimension", save("pmbs_cost_dimension", "name", "By contract"));
        split.invokeOperation("autogetdata");
        // Row 0 is cast directly, so this line fails if the operation filled no rows.
        System.out.println("Payment application cost split: contract " + ((DynamicObject) split.getModel()
                .getValue("contract", 0)).getString("number") + ", accumulated " + split.getModel().getValue("sumpayappamt", 0)
                + ", residue " + split.getModel().getValue("residueamt", 0));

        // Project budget mapping: picking two values of the dimension fills two rows.
        DynamicObject dimension = save("pmbs_mappingdim", "id", "pmbs_region", "number", "pmbs_region", "name", "Region");
        DynamicObject north = save("pmbs_region", "name", "North");
        DynamicObject south = save("pmbs_region", "name", "South");
        BillView mapping = BillView.create("pmco_probudgetmapping");
        mapping.getModel().setValue("mappingdim", dimension);
        // Adds row 0, whose mappingvalue F7 is opened next.
        mapping.invokeOperation("newentry");
        ListShowParameter list = mapping.f7("mappingvalue", 0);
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(north.getPkValue(), "North"));
        picked.add(new ListSelectedRow(south.getPkValue(), "South"));
        // Closing the list with two picked rows is the user's choice; the form is expected to fill
        // rows 0 and 1.
        mapping.closeForm(list, picked);
        System.out.println("Project budget mapping: " + mapping.getModel().getValue("mappingname", 0) + ", "
                + mapping.getModel().getValue("mappingname", 1));
    }

    /**
     * Takes alternating field names and values. An odd-length array fails on the missing value at
     * i + 1. It returns the saved record, whose id later lines read.
     */
    private static DynamicObject save(String entity, Object... namesAndValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return SaveServiceHelper.save(new DynamicObject[] {record})[0];
    }

    /**
     * Prints "none" for an empty reference. Any non-null value must be a DynamicObject.
     */
    private static String name(Object record) {
        return record == null ? "none" : ((DynamicObject) record).getString("name");
    }
}
