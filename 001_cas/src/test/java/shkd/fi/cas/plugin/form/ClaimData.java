/*
 * Builds fixture records for claim-bill tests and offers helpers to store records and open bill
 * forms. Creating an instance saves, in field order, master data, a claim notice numbered N001 and
 * an AR bill whose fields point at that master data. newClaim opens an empty claim bill, points
 * its header at the notice and the stored org, currency, receiving type and customer, and adds one
 * row.
 */
package shkd.fi.cas.plugin.form;

import java.math.BigDecimal;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.servicehelper.DataStore;

/**
 * The data a claim is made on, stored as the host holds it, and the host's and user's part in
 * opening and filling a claim bill.
 */
public class ClaimData {

    public final DynamicObject org = save("bos_org", "name", "Org", "number", "O1", "fisaccounting", true);
    public final DynamicObject currency = save("bd_currency", "number", "CNY", "amtprecision", 2);
    public final DynamicObject customer = save("bd_customer", "name", "ACME", "enable", "1", "status", "C");
    public final DynamicObject otherCustomer = save("bd_customer", "name", "Other Co", "enable", "1", "status", "C");
    public final DynamicObject recType = save("cas_receivingtype", "name", "Sales receipt", "biztype", "101", "ispartreceivable", true);
    public final DynamicObject material1 = save("bd_material", "number", "M1", "name", "Steel", "enable", true);
    public final DynamicObject material2 = save("bd_material", "number", "M2", "name", "Copper", "enable", true);
    public final DynamicObject project1 = save("bd_project", "number", "P1", "name", "Bridge", "enable", true);
    public final DynamicObject project2 = save("bd_project", "number", "P2", "name", "Tunnel", "enable", true);
    public final DynamicObject contract = save("shkd_contractinfo", "number", "C1", "name", "Supply contract");
    public final DynamicObject expense = save("er_expenseitemedit", "number", "E1", "name", "Freight");
    public final DynamicObject notice = save("cas_claimcenterbill", "billno", "N001", "claimstatus", "B",
            "claimedamount", new BigDecimal("100"), "unclaimamount", new BigDecimal("400"), "isaddfee", false);
    /**
     * Initialised last because arBill reads org, currency, both materials, project2, contract and
     * expense; moved above them, it would see those fields still null.
     */
    public final DynamicObject arBill = arBill("AR001", customer);

    /** An audited AR finance bill of the customer with two lines; only the second has every link. */
    public DynamicObject arBill(String billno, DynamicObject payer) {
        DynamicObject bill = save("ar_finarbill", "billno", billno, "asstact", payer, "org", org, "currency", currency,
                "settlestatus", "unsettle", "billstatus", "C");
        // Lines are appended in order, so line1 is index 0 and sequence 1, and line2 is index 1
        // and sequence 2. Callers select line2 by that index or sequence, the only line with
        // project, contract and expense item set.
        DynamicObject line1 = bill.getDynamicObjectCollection("entry").addNew();
        line1.set("e_material", material1);
        DynamicObject line2 = bill.getDynamicObjectCollection("entry").addNew();
        line2.set("e_material", material2);
        line2.set("project", project2);
        line2.set("shkd_contractinfo", contract);
        line2.set("e_expenseitem", expense);
        // Saved only after both lines exist, so the stored bill carries its entry rows.
        DataStore.save(bill);
        return bill;
    }

    /**
     * values alternate field name and value, so their count must be even and every even slot a
     * String; with an odd count, values[i + 1] runs past the end. Example: save("bd_project",
     * "number", "P1", "name", "Bridge") sets two fields, stores the object and returns it.
     */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject object = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        DataStore.save(object);
        return object;
    }

    public static FormView open(String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        return FormView.open(parameter);
    }

    /** A new receipt claim on the notice, with the customer as payer and one row. */
    public FormView newClaim() {
        FormView view = open("cas_claimbill", null);
        IDataModel model = view.getModel();
        model.setValue("claimno", "N001");
        model.setValue("org", org);
        model.setValue("currency", currency);
        model.setValue("recpaytype", recType);
        model.setValue("recbasepayer", customer);
        // One empty row is created so row index 0 exists for callers that set row fields at 0
        // straight away.
        model.createNewEntryRow("entryentity");
        return view;
    }
}
