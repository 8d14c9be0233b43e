package shkd.fi.cas.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.fi.cas.plugin.form.ClaimData.save;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

class SelectBillPluginTest {

    private ClaimData data;

    @BeforeEach
    void storeData() {
        DataStore.clear();
        SystemParamServiceHelper.clear();
        data = new ClaimData();
    }

    /** A stored receipt claim on notice N001, saved, with the customer as payer. */
    private DynamicObject claim(Object... values) {
        DynamicObject claim = save("cas_claimbill", "billno", "CL" + DataStore.all("cas_claimbill").size(), "claimno", "N001",
                "billstatus", "A", "claimtype", "0", "businesstype", "rec", "org", data.org, "currency", data.currency,
                "recpaytype", data.recType, "paymenttype", "bd_customer", "recpayer", data.customer.getPkValue().toString(),
                "bizdate", new Date(0));
        for (int i = 0; i < values.length; i += 2) {
            claim.set((String) values[i], values[i + 1]);
        }
        return claim;
    }

    private static DynamicObject row(DynamicObject owner, String entry, Object... values) {
        DynamicObject row = owner.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        DataStore.save(owner);
        return row;
    }

    private static FormView open(DynamicObject claim) {
        return ClaimData.open("cas_claimbill", claim.getPkValue());
    }

    private static FormView open(DynamicObject claim, OperationStatus status, Object... params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("cas_claimbill");
        parameter.setPkId(claim.getPkValue());
        parameter.setStatus(status);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return FormView.open(parameter);
    }

    private static BigDecimal amount(IDataModel model, String key, int row) {
        return (BigDecimal) model.getValue(key, row);
    }

    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " vs " + actual);
    }

    private static List<String> comboValues(FormView view, String key) {
        return ((ComboEdit) view.getControl(key)).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    private static List<String> filters(FormShowParameter list) {
        return ((ListShowParameter) list).getListFilterParameter().getQFilters().stream().map(QFilter::toString).collect(Collectors.toList());
    }

    private static FormShowParameter lastShown(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    // J4 opening a claim

    @Test
    void j4aMustInputByBusinessType() {
        FormView pay = open(claim("businesstype", "pay"));
        assertTrue(((FieldEdit) pay.getControl("recbasepayee")).isMustInput());
        assertFalse(((FieldEdit) pay.getControl("recbasepayer")).isMustInput());
        FormView rec = open(claim());
        assertTrue(((FieldEdit) rec.getControl("paymenttype")).isMustInput());
        assertFalse(((FieldEdit) rec.getControl("payeetype")).isMustInput());
    }

    @Test
    void j4bPayerTakenFromEarliestAuditedClaim() {
        DynamicObject otherType = save("cas_receivingtype", "biztype", "102", "ispartreceivable", true);
        claim("billstatus", "C", "claimtype", "1", "auditdate", new Date(1000), "recpayer", "1");
        claim("billstatus", "C", "auditdate", new Date(2000), "recpaytype", otherType, "bizdate", new Date(86400000L),
                "recpayer", data.otherCustomer.getPkValue().toString(), "inneraccount", null);
        claim("billstatus", "C", "auditdate", new Date(3000), "recpayer", data.customer.getPkValue().toString());
        FormView view = open(claim("recpaytype", null, "recpayer", ""));
        IDataModel model = view.getModel();

        assertEquals(otherType, model.getValue("recpaytype"));
        assertEquals(data.otherCustomer, model.getValue("recbasepayer"));
        assertEquals("Other Co", model.getValue("recviewpayer"));
        assertEquals(new Date(86400000L), model.getValue("bizdate"));
        assertEquals(1, view.getTips().size());
        assertEquals(Boolean.FALSE, view.getEnable("recbasepayer"));
    }

    @Test
    void j4cReceiptTypeDrivesInnerAccountColumnsAndCombos() {
        save("bd_finorginfo", "org", data.org, "finorgtype", save("bd_finorgtype", "type", "1"));
        DynamicObject collect = save("cas_receivingtype", "biztype", "109", "ispartreceivable", false);
        DynamicObject claim = claim("recpaytype", collect, "paymenttype", "", "recpayer", "");
        row(claim, "entryentity", "e_material", data.material1, "e_corebillno", "AR001");
        FormView view = open(claim);
        IDataModel model = view.getModel();
        assertEquals(Boolean.TRUE, view.getVisible("inneraccount"));
        assertEquals(Boolean.FALSE, view.getVisible("e_material"));
        assertNull(model.getValue("e_material", 0));
        assertEquals("AR001", model.getValue("e_corebillnoinput", 0));
        assertEquals(Arrays.asList("bd_customer", "bd_supplier", "bos_user", "bos_org", "other"), comboValues(view, "paymenttype"));
        assertEquals("other", model.getValue("paymenttype"));
        assertEquals("", model.getValue("paymentbasetype"));
        assertEquals(Arrays.asList("cas_paybill", "fr_glreim_bill", "fr_glreim_recbill", "er_repaymentbill"), comboValues(view, "e_corebilltype"));

        view = open(claim("paymenttype", "", "recpayer", ""));
        assertEquals(Boolean.FALSE, view.getVisible("inneraccount"));
        assertEquals(Boolean.TRUE, view.getVisible("e_material"));
        assertEquals("bd_customer", view.getModel().getValue("paymenttype"));
        assertEquals(3, comboValues(view, "paymenttype").size());
        assertEquals(Arrays.asList("ar_finarbill", "sm_salorder", "conm_salcontract"), comboValues(view, "e_corebilltype"));
    }

    @Test
    void j4dNoticeInfoAndFeeColumn() {
        DynamicObject claim = claim();
        row(claim, "entryentity");
        FormView view = open(claim);
        assertEquals("B", view.getModel().getValue("claimstatus"));
        assertAmount("400", view.getModel().getValue("unclaimamount"));
        assertEquals(Boolean.TRUE, view.getEnable("e_fee", 0));

        data.notice.set("isaddfee", true);
        assertEquals(Boolean.FALSE, open(claim).getEnable("e_fee", 0));
    }

    @Test
    void j4ePayeeMatchedFromCounterparty() {
        IDataModel model = open(claim("oppunit", "ACME")).getModel();
        assertEquals(data.customer, model.getValue("recbasepayee"));
        assertEquals("bd_customer", model.getValue("payeetype"));
        assertEquals("ACME", model.getValue("recpayee"));

        save("bd_customer", "name", "Twin", "enable", "1", "status", "C");
        save("bd_customer", "name", "Twin", "enable", "1", "status", "C");
        assertNull(open(claim("oppunit", "Twin")).getModel().getValue("recbasepayee"));

        DynamicObject supplier = save("bd_supplier", "name", "Steelworks", "enable", "1", "status", "C");
        model = open(claim("oppunit", "Steelworks")).getModel();
        assertEquals(supplier, model.getValue("recbasepayee"));
        assertEquals("bd_supplier", model.getValue("recbasetype"));
    }

    @Test
    void j4fTicketClaimCaptions() {
        Date registered = new Date(5000);
        FormView ticket = open(claim("businesstype", "recticket", "tradetime", registered));
        assertEquals("票据号", ((FieldEdit) ticket.getControl("tradedetailno")).getCaption().getLocaleValue());
        assertEquals(Boolean.FALSE, ticket.getVisible("oppbanknumber"));
        assertEquals(registered, ticket.getModel().getValue("registtime"));
        assertNull(ticket.getVisible("drawername"));

        FormView rec = open(claim());
        assertEquals(Boolean.FALSE, rec.getVisible("drawername"));
        assertNull(((FieldEdit) rec.getControl("tradedetailno")).getCaption());
    }

    @Test
    void j4gMergedNoticeFillsDetailAndClearsPayer() {
        DynamicObject merged = save("cas_claimcenterbill", "billno", "N002", "mergestatus", "1");
        for (String unit : new String[]{"North Co", "South Co"}) {
            save("cas_claimcenterbill", "parentid", merged.getPkValue(), "tradedetailno", "T-" + unit, "oppunit", unit,
                    "reamount", new BigDecimal("50"), "detailid", "D-" + unit);
        }
        DynamicObject claim = claim("sourceid", merged.getPkValue().toString(), "recbasepayer", data.customer);
        FormView view = open(claim);
        IDataModel model = view.getModel();
        assertEquals(2, model.getEntryRowCount("detailentryentity"));
        assertEquals("T-North Co", model.getValue("e_billno", 0));
        assertAmount("50", model.getValue("e_reamount", 1));
        assertNull(model.getValue("recbasepayer"));
        assertEquals(Boolean.FALSE, view.getVisible("oppunit"));
        assertEquals(Boolean.TRUE, view.getVisible("e_oppunit"));

        assertEquals(data.customer, open(claim, OperationStatus.EDIT).getModel().getValue("recbasepayer"));

        claim.set("businesstype", "recticket");
        model = open(claim).getModel();
        assertEquals(2, model.getEntryRowCount("ticketentryentity"));
        assertEquals("D-South Co", model.getValue("e_ticketname", 1));
    }

    @Test
    void j4hOncePerPageTipsAndPanels() {
        DynamicObject creator = save("bos_user", "name", "Wang");
        data.notice.set("creator", creator);
        FormView view = open(claim("rejectreason", "wrong payer", "isnoticemerge", true), OperationStatus.EDIT, "showTips", "see claim");
        assertEquals(Arrays.asList("认领单驳回原因:wrong payer"), view.getMessages());
        assertTrue(view.getTips().contains("see claim"));
        assertTrue(view.getTips().stream().anyMatch(tip -> tip.contains("Wang") && tip.contains("N001")));
        SplitContainer panel = view.getControl("splitcontainerap");
        assertTrue(panel.isHidden(SplitDirection.right) && panel.isCollapsed("splitpanelap1"));
        assertEquals(Boolean.TRUE, view.getVisible("oppunit"));

        DynamicObject payClaim = claim("payamount", new BigDecimal("10"));
        WorkflowServiceHelper.saveApprovalRecord(payClaim.getPkValue().toString(), new kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup() {
        });
        view = open(payClaim, OperationStatus.VIEW, "onlyView", "onlyView", "showConer", true);
        assertEquals(Boolean.FALSE, view.getVisible("unsubmitaudit"));
        assertEquals("付款认领结果", view.getControlMetadata("contentpanel").get("text").toString());
        assertFalse(((SplitContainer) view.getControl("splitcontainerap")).isHidden(SplitDirection.right));
    }

    @Test
    void j4iAmountsWorkedOutOnOpen() {
        DynamicObject claim = claim();
        row(claim, "entryentity", "e_receivableamt", new BigDecimal("100"), "e_discountamt", new BigDecimal("5"), "e_fee", new BigDecimal("2"));
        FormView view = open(claim);
        assertAmount("93", view.getModel().getValue("e_actamt", 0));
        assertAmount("100", view.getModel().getValue("claimamount"));
        assertEquals(Boolean.TRUE, view.getEnable("e_receivableamt", 0));
        assertEquals(Boolean.FALSE, view.getEnable("e_actamt", 0));
    }
}
