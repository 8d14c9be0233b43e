/*
 * Checks claim-bill and pay-bill form behaviour against the ClaimData fixtures, rebuilt before
 * each test on an emptied store. The cases cover copying an AR line's links onto a claim row,
 * narrowing the core bill list to the payer, the claimbill filter extension with no payer, and
 * advconap visibility by pay-bill type.
 */
package shkd.fi.cas.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.cas.consts.BillTypeConstants;
import kd.sdk.fi.cas.extpoint.claimbill.IClaimbillFilter;

class FormPluginsTest {

    private ClaimData data;

    @BeforeEach
    void storeData() {
        // Clearing has to come first so the fixtures are stored into an empty store; the other way
        // round, the new fixtures would be wiped.
        DataStore.clear();
        data = new ClaimData();
    }

    @Test
    void arLineCopiesItsLinksOntoTheRow() {
        IDataModel model = data.newClaim().getModel();
        model.setValue("e_corebilltype", "ar_finarbill", 0);
        model.setValue("e_corebillno", "AR001", 0);
        // Sequence 2 selects the AR bill's second line, so all four linked fields are expected on
        // row 0.
        model.setValue("e_corebillentryseq", 2, 0);

        assertEquals(data.material2, model.getValue("e_material", 0));
        assertEquals(data.project2, model.getValue("e_project", 0));
        assertEquals(data.contract, model.getValue("shkd_contractinfo", 0));
        assertEquals(data.expense, model.getValue("shkd_expenseitem", 0));
    }

    @Test
    void onlyArRowsAndOnlyNonZeroIds() {
        IDataModel model = data.newClaim().getModel();
        // The row gets its own project before the core bill fields, so the case can show that a
        // line without a project leaves it in place.
        model.setValue("e_project", data.project1, 0);
        model.setValue("e_corebilltype", "ar_finarbill", 0);
        model.setValue("e_corebillno", "AR001", 0);
        model.setValue("e_corebillentryseq", 1, 0);
        // the first line has a material and no project: the row keeps its own project
        assertEquals(data.material1, model.getValue("e_material", 0));
        assertEquals(data.project1, model.getValue("e_project", 0));
        assertNull(model.getValue("shkd_expenseitem", 0));

        model.createNewEntryRow("entryentity");
        // A row with sm_salorder as its core bill type stays without a material even with sequence
        // 2 set, so the copy is tied to AR rows.
        model.setValue("e_corebilltype", "sm_salorder", 1);
        model.setValue("e_corebillentryseq", 2, 1);
        assertNull(model.getValue("e_material", 1));
    }

    @Test
    void coreBillListIsNarrowedToThePayer() {
        ClaimData.save("cas_paybill", "billno", "PAY1", "asstact", data.customer, "billstatus", "D");
        ClaimData.save("cas_paybill", "billno", "PAY2", "asstact", data.otherCustomer, "billstatus", "D");
        FormView view = data.newClaim();
        view.getModel().setValue("e_corebilltype", "cas_paybill", 0);
        view.click("shkd_e_corebillno");

        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        List<QFilter> filters = list.getListFilterParameter().getQFilters();
        // Exactly one asstact.id filter is expected. A count of 2 would mean the payer filter was
        // added twice.
        assertEquals(1, filters.stream().filter(f -> "asstact.id".equals(f.getProperty())).count());
        List<String> shown = java.util.Arrays.stream(BusinessDataServiceHelper.load(list.getFormId(), "billno",
                filters.toArray(new QFilter[0]))).map(bill -> bill.getString("billno")).collect(Collectors.toList());
        // Both pay bills share billstatus D, so only the payer filter separates them: PAY2 of the
        // other customer must be left out.
        assertEquals(java.util.Arrays.asList("PAY1"), shown);
    }

    @Test
    void withoutPayerAddsNoFilter() {
        ListFilterParameter lfp = new ListFilterParameter();
        PluginProxy.create(IClaimbillFilter.class, "fi.cas.filter.claimbill").callReplace(plugin -> {
            // A bare cas_claimbill object carries no payer, so the extension is expected to add no
            // filter at all.
            plugin.setIFilters(lfp, new DynamicObject("cas_claimbill"));
            return null;
        });
        assertTrue(lfp.getQFilters().isEmpty());
    }

    @Test
    void cashPayBillShowsAdvconap() {
        DynamicObject cash = new DynamicObject("bos_billtype");
        cash.set("id", BillTypeConstants.PAYBILL_CASH);
        DataStore.save(cash);
        DynamicObject other = ClaimData.save("bos_billtype", "name", "Transfer");
        DynamicObject cashBill = ClaimData.save("cas_paybill", "billtype", cash);
        DynamicObject otherBill = ClaimData.save("cas_paybill", "billtype", other);

        assertEquals(Boolean.TRUE, ClaimData.open("cas_paybill", cashBill.getPkValue()).getVisible("advconap"));
        // The other bill type yields null rather than FALSE, so its visibility is left unset
        // instead of being hidden.
        assertNull(ClaimData.open("cas_paybill", otherBill.getPkValue()).getVisible("advconap"));
    }
}
