/*
 * Drives the claim-bill form by hand and prints what it shows. A new claim gets ar_finarbill as
 * the core bill type on its first row, and clicking the core bill number opens a list. The second
 * line of the first listed bill is picked and handed back through closeForm, and the row's copied
 * number, line, material and project are printed. It then stores a cash bill type and a second
 * bill type, saves a pay bill of each, opens them and prints whether advconap is visible.
 */
package shkd.fi.cas.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.cas.consts.BillTypeConstants;
import shkd.fi.cas.plugin.form.ClaimData;

/**
 * The host's part for the two forms: a new claim bill whose row is filled from an AR bill's
 * second line picked in the core bill list, then two pay bills.
 */
public class ClaimBillExample {

    public static void main(String[] args) {
        ClaimData data = new ClaimData();
        FormView claim = data.newClaim();
        IDataModel model = claim.getModel();
        model.setValue("e_corebilltype", "ar_finarbill", 0);
        claim.click("shkd_e_corebillno");

        // The list is the form shown last. Loading with that list's own filters makes the printed
        // count match what the list would offer.
        ListShowParameter list = (ListShowParameter) claim.getShownForms().get(claim.getShownForms().size() - 1);
        DynamicObject[] listed = BusinessDataServiceHelper.load(list.getFormId(), "id",
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
        System.out.println("Core bill list " + list.getFormId() + " shows " + listed.length + " bill(s)");
        // Index 1 is the second entry line, the one carrying project and contract links. This
        // needs at least one listed bill with two lines, or the array or list index fails.
        DynamicObject line = listed[0].getDynamicObjectCollection("entry").get(1);
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(listed[0].getPkValue(), listed[0].getString("billno"), "entry", line.getPkValue()));
        claim.closeForm(list, picked);

        System.out.println("Row 1: core bill " + model.getValue("e_corebillno", 0)
                + ", line " + model.getValue("e_corebillentryseq", 0)
                + ", material " + ((DynamicObject) model.getValue("e_material", 0)).getString("name")
                + ", project " + ((DynamicObject) model.getValue("e_project", 0)).getString("name"));

        DynamicObject cash = new DynamicObject("bos_billtype");
        cash.set("id", BillTypeConstants.PAYBILL_CASH);
        DataStore.save(cash);
        DynamicObject transfer = ClaimData.save("bos_billtype", "name", "Transfer");
        for (DynamicObject billType : new DynamicObject[]{cash, transfer}) {
            DynamicObject payBill = ClaimData.save("cas_paybill", "billtype", billType);
            FormView view = ClaimData.open("cas_paybill", payBill.getPkValue());
            System.out.println("Pay bill of bill type " + billType.getPkValue() + ": advconap shown = "
                    + Boolean.TRUE.equals(view.getVisible("advconap")));
        }
    }
}
