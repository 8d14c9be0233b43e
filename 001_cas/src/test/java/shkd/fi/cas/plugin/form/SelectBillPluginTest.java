/*
 * Drives the claim-bill form through stored claims that are opened in a view, with the data store
 * and system parameters reset before each test. claim() stores a receipt claim on notice N001 and
 * then applies overrides. row() appends an entry row and stores the owner again, and the open
 * helpers show a claim in a chosen status with custom parameters. Cases are grouped by area:
 * opening, amounts, core bills, payer and payee, links, entry import, operations, and new rows
 * with F7 filters. Each asserts on model values, control state, tips, messages and shown forms.
 */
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
        // Parameters are cleared too, so a cs117 or ar_011 value set in one test cannot carry into
        // the next.
        SystemParamServiceHelper.clear();
        data = new ClaimData();
    }

    /** A stored receipt claim on notice N001, saved, with the customer as payer. */
    private DynamicObject claim(Object... values) {
        // The bill number counts claims already stored, and the count is read before save adds
        // this one, so one test's claims are CL0, CL1 and onward. recpayer holds the customer id
        // as a string, the form the model also writes it in.
        DynamicObject claim = save("cas_claimbill", "billno", "CL" + DataStore.all("cas_claimbill").size(), "claimno", "N001",
                "billstatus", "A", "claimtype", "0", "businesstype", "rec", "org", data.org, "currency", data.currency,
                "recpaytype", data.recType, "paymenttype", "bd_customer", "recpayer", data.customer.getPkValue().toString(),
                "bizdate", new Date(0));
        // Overrides are set after save with no second save. Other records are changed the same way
        // later on, as data.notice.set does.
        for (int i = 0; i < values.length; i += 2) {
            claim.set((String) values[i], values[i + 1]);
        }
        return claim;
    }

    /**
     * The whole owner is saved again after each row is added. The row comes back so its primary
     * key can be used, as with the contract term picked later.
     */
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

    /**
     * params alternate custom parameter name and value, for example "showTips", "see claim".
     */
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

    /**
     * compareTo ignores scale, so "93" matches 93.00 from the model, which BigDecimal.equals would
     * reject.
     */
    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " vs " + actual);
    }

    /**
     * Returns the combo's values in their listed order, so list comparisons also check that order.
     */
    private static List<String> comboValues(FormView view, String key) {
        return ((ComboEdit) view.getControl(key)).getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList());
    }

    private static List<String> filters(FormShowParameter list) {
        return ((ListShowParameter) list).getListFilterParameter().getQFilters().stream().map(QFilter::toString).collect(Collectors.toList());
    }

    private static FormShowParameter lastShown(FormView view) {
        // The form shown last is the one a click or operation just opened. It fails on an empty
        // list, so cases that expect no form check isEmpty instead.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    // opening a claim

    @Test
    void mustInputByBusinessType() {
        // A pay claim must require the payee but not the payer; a receipt claim requires the
        // payment type but not the payee type.
        FormView pay = open(claim("businesstype", "pay"));
        assertTrue(((FieldEdit) pay.getControl("recbasepayee")).isMustInput());
        assertFalse(((FieldEdit) pay.getControl("recbasepayer")).isMustInput());
        FormView rec = open(claim());
        assertTrue(((FieldEdit) rec.getControl("paymenttype")).isMustInput());
        assertFalse(((FieldEdit) rec.getControl("payeetype")).isMustInput());
    }

    @Test
    void payerTakenFromEarliestAuditedClaim() {
        DynamicObject otherType = save("cas_receivingtype", "biztype", "102", "ispartreceivable", true);
        // Despite the earliest audit date, this claim is passed over; it differs from the others
        // by claimtype 1 and payer id "1".
        claim("billstatus", "C", "claimtype", "1", "auditdate", new Date(1000), "recpayer", "1");
        // The claim audited at 2000 supplies every value expected below: receiving type, payer,
        // payer name and bizdate 86400000. The claim at 3000 is later, so it loses.
        claim("billstatus", "C", "auditdate", new Date(2000), "recpaytype", otherType, "bizdate", new Date(86400000L),
                "recpayer", data.otherCustomer.getPkValue().toString(), "inneraccount", null);
        claim("billstatus", "C", "auditdate", new Date(3000), "recpayer", data.customer.getPkValue().toString());
        // A new claim with no receiving type and an empty payer is the case that takes these
        // values. One tip is shown and the payer field is disabled.
        FormView view = open(claim("recpaytype", null, "recpayer", ""));
        IDataModel model = view.getModel();

        assertEquals(otherType, model.getValue("recpaytype"));
        assertEquals(data.otherCustomer, model.getValue("recbasepayer"));
        assertEquals("Other Co", model.getValue("recviewpayer"));
        assertEquals(new Date(86400000L), model.getValue("bizdate"));
        // Exactly one tip, so filling from the earlier claim must not raise more than one.
        assertEquals(1, view.getTips().size());
        assertEquals(Boolean.FALSE, view.getEnable("recbasepayer"));

        // a pay claim takes the payee side instead
        DynamicObject payType = save("cas_paymenttype", "ispartpayment", false);
        // The claimtype 1 claim at 500 is again skipped, and the one at 1500 supplies paytype,
        // payee and bizdate.
        claim("billstatus", "C", "auditdate", new Date(500), "claimtype", "1");
        DynamicObject first = claim("billstatus", "C", "auditdate", new Date(1500), "paytype", payType, "payeetype", "bd_customer",
                "recbasetype", "bd_customer", "recbasepayee", data.customer, "recpayee", "ACME");
        model = open(claim("businesstype", "pay", "payamount", 10)).getModel();
        assertEquals(payType, model.getValue("paytype"));
        assertEquals(data.customer, model.getValue("recbasepayee"));
        assertEquals(first.get("bizdate"), model.getValue("bizdate"));
    }

    @Test
    void receiptTypeDrivesInnerAccountColumnsAndCombos() {
        // With this finance org type stored for the org, a receiving type of biztype 109 shows the
        // inner account. The default type further down hides it with the same org record in place.
        save("bd_finorginfo", "org", data.org, "finorgtype", save("bd_finorgtype", "type", "1"));
        DynamicObject collect = save("cas_receivingtype", "biztype", "109", "ispartreceivable", false);
        DynamicObject claim = claim("recpaytype", collect, "paymenttype", "", "recpayer", "");
        // The stored row has a material and a core bill number. On open with biztype 109, the
        // material is cleared and hidden and the number is moved to e_corebillnoinput.
        row(claim, "entryentity", "e_material", data.material1, "e_corebillno", "AR001");
        FormView view = open(claim);
        IDataModel model = view.getModel();
        assertEquals(Boolean.TRUE, view.getVisible("inneraccount"));
        assertEquals(Boolean.FALSE, view.getVisible("e_material"));
        assertNull(model.getValue("e_material", 0));
        assertEquals("AR001", model.getValue("e_corebillnoinput", 0));
        // Under biztype 109, payment type offers five values and falls back to other with an empty
        // base type. The core bill types are replaced by the four listed here.
        assertEquals(Arrays.asList("bd_customer", "bd_supplier", "bos_user", "bos_org", "other"), comboValues(view, "paymenttype"));
        assertEquals("other", model.getValue("paymenttype"));
        assertEquals("", model.getValue("paymentbasetype"));
        assertEquals(Arrays.asList("cas_paybill", "fr_glreim_bill", "fr_glreim_recbill", "er_repaymentbill"), comboValues(view, "e_corebilltype"));

        view = open(claim("paymenttype", "", "recpayer", ""));
        assertEquals(Boolean.FALSE, view.getVisible("inneraccount"));
        assertEquals(Boolean.TRUE, view.getVisible("e_material"));
        assertEquals("bd_customer", view.getModel().getValue("paymenttype"));
        // The default receiving type leaves three payment types with bd_customer chosen.
        assertEquals(3, comboValues(view, "paymenttype").size());
        assertEquals(Arrays.asList("ar_finarbill", "sm_salorder", "conm_salcontract"), comboValues(view, "e_corebilltype"));
    }

    @Test
    void noticeInfoAndFeeColumn() {
        DynamicObject claim = claim();
        row(claim, "entryentity");
        FormView view = open(claim);
        // The notice's claimstatus B and unclaimamount 400 from ClaimData are copied onto the
        // claim header on open.
        assertEquals("B", view.getModel().getValue("claimstatus"));
        assertAmount("400", view.getModel().getValue("unclaimamount"));
        assertEquals(Boolean.TRUE, view.getEnable("e_fee", 0));

        // When the notice adds the fee, the row fee column is locked. The same stored claim is
        // reopened so the changed notice is read.
        data.notice.set("isaddfee", true);
        assertEquals(Boolean.FALSE, open(claim).getEnable("e_fee", 0));
    }

    @Test
    void payeeMatchedFromCounterparty() {
        // The counterparty name matches one enabled customer, which becomes the payee along with
        // its type and name.
        IDataModel model = open(claim("oppunit", "ACME")).getModel();
        assertEquals(data.customer, model.getValue("recbasepayee"));
        assertEquals("bd_customer", model.getValue("payeetype"));
        assertEquals("ACME", model.getValue("recpayee"));

        // Two customers with the same name make the match ambiguous, so no payee is set.
        save("bd_customer", "name", "Twin", "enable", "1", "status", "C");
        save("bd_customer", "name", "Twin", "enable", "1", "status", "C");
        assertNull(open(claim("oppunit", "Twin")).getModel().getValue("recbasepayee"));

        // A name found only among suppliers selects the supplier side, so recbasetype becomes
        // bd_supplier.
        DynamicObject supplier = save("bd_supplier", "name", "Steelworks", "enable", "1", "status", "C");
        model = open(claim("oppunit", "Steelworks")).getModel();
        assertEquals(supplier, model.getValue("recbasepayee"));
        assertEquals("bd_supplier", model.getValue("recbasetype"));
    }

    @Test
    void ticketClaimCaptions() {
        Date registered = new Date(5000);
        // A ticket claim relabels the trade detail number, hides the bank number and copies
        // tradetime into registtime. It leaves drawername visibility unset (null), whereas a
        // receipt claim hides drawername and keeps the default caption.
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
    void mergedNoticeFillsDetailAndClearsPayer() {
        // The merged notice's detail records point to it through parentid, one per unit. They
        // become rows of the claim's detail entry, and later of its ticket entry.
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
        // Opened without a status, the stored payer is cleared and the header counterparty is
        // hidden in favour of the per-row one. In EDIT status the payer stays.
        assertNull(model.getValue("recbasepayer"));
        assertEquals(Boolean.FALSE, view.getVisible("oppunit"));
        assertEquals(Boolean.TRUE, view.getVisible("e_oppunit"));

        assertEquals(data.customer, open(claim, OperationStatus.EDIT).getModel().getValue("recbasepayer"));

        // As a ticket claim, the same details go to the ticket entry, with detailid filling
        // e_ticketname.
        claim.set("businesstype", "recticket");
        model = open(claim).getModel();
        assertEquals(2, model.getEntryRowCount("ticketentryentity"));
        assertEquals("D-South Co", model.getValue("e_ticketname", 1));
    }

    @Test
    void oncePerPageTipsAndPanels() {
        DynamicObject creator = save("bos_user", "name", "Wang");
        data.notice.set("creator", creator);
        // In EDIT status, the reject reason becomes a message and the showTips parameter becomes a
        // tip. The notice creator and number form another tip, and the right panel is hidden with
        // splitpanelap1 collapsed.
        FormView view = open(claim("rejectreason", "wrong payer", "isnoticemerge", true), OperationStatus.EDIT, "showTips", "see claim");
        assertEquals(Arrays.asList("认领单驳回原因:wrong payer"), view.getMessages());
        assertTrue(view.getTips().contains("see claim"));
        assertTrue(view.getTips().stream().anyMatch(tip -> tip.contains("Wang") && tip.contains("N001")));
        SplitContainer panel = view.getControl("splitcontainerap");
        assertTrue(panel.isHidden(SplitDirection.right) && panel.isCollapsed("splitpanelap1"));
        assertEquals(Boolean.TRUE, view.getVisible("oppunit"));

        DynamicObject payClaim = claim("payamount", new BigDecimal("10"));
        // A pay claim with an approval record, opened in VIEW with onlyView and showConer, hides
        // unsubmitaudit, sets the content panel text and keeps the right panel shown.
        WorkflowServiceHelper.saveApprovalRecord(payClaim.getPkValue().toString(), new kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup() {
        });
        view = open(payClaim, OperationStatus.VIEW, "onlyView", "onlyView", "showConer", true);
        assertEquals(Boolean.FALSE, view.getVisible("unsubmitaudit"));
        assertEquals("付款认领结果", view.getControlMetadata("contentpanel").get("text").toString());
        assertFalse(((SplitContainer) view.getControl("splitcontainerap")).isHidden(SplitDirection.right));
    }

    @Test
    void amountsWorkedOutOnOpen() {
        DynamicObject claim = claim();
        row(claim, "entryentity", "e_receivableamt", new BigDecimal("100"), "e_discountamt", new BigDecimal("5"), "e_fee", new BigDecimal("2"));
        FormView view = open(claim);
        // A receivable of 100 less discount 5 less fee 2 gives an actual of 93. claimamount sums
        // receivables, here 100; by default the receivable is editable and the actual locked.
        assertAmount("93", view.getModel().getValue("e_actamt", 0));
        assertAmount("100", view.getModel().getValue("claimamount"));
        assertEquals(Boolean.TRUE, view.getEnable("e_receivableamt", 0));
        assertEquals(Boolean.FALSE, view.getEnable("e_actamt", 0));
    }

    // amounts

    @Test
    void editedAmountsWorkOutTheClaim() {
        DynamicObject claim = claim();
        row(claim, "entryentity", "e_receivableamt", 100, "e_discountamt", 5, "e_fee", 2);
        row(claim, "entryentity", "e_receivableamt", 50);
        IDataModel model = open(claim).getModel();
        // Row 0 goes to 200, so actual = 200 - 5 - 2 = 193 and the claim = 200 + 50 from row 1 =
        // 250.
        model.setValue("e_receivableamt", 200, 0);
        assertAmount("193", model.getValue("e_actamt", 0));
        assertAmount("250", model.getValue("claimamount"));
        // A fee of 10 gives 200 - 5 - 10 = 185.
        model.setValue("e_fee", 10, 0);
        assertAmount("185", model.getValue("e_actamt", 0));
    }

    @Test
    void cs117ChoosesTheTypedAmountForReceiptAndPayEntries() {
        // With cs117 = 1 on the org the direction flips: the actual is typed and the receivable
        // derived as 50 + 5 + 2 = 57.
        SystemParamServiceHelper.setParameter(data.org.getLong("id"), "cs117", 1);
        DynamicObject claim = claim();
        row(claim, "entryentity", "e_actamt", 50, "e_discountamt", 5, "e_fee", 2);
        row(claim, "payentity", "e_payactamt", 30, "e_paydiscountamt", 3);
        FormView view = open(claim);
        IDataModel model = view.getModel();
        assertAmount("57", model.getValue("e_receivableamt", 0));
        assertEquals(Boolean.TRUE, view.getEnable("e_actamt", 0));
        assertEquals(Boolean.FALSE, view.getEnable("e_receivableamt", 0));
        assertEquals(Boolean.TRUE, view.getEnable("e_payactamt", 0));
        // On the pay entry, actual 40 + discount 3 = payable 43, and claimamount becomes that 43.
        model.setValue("e_payactamt", 40, 0);
        assertAmount("43", model.getValue("e_payableamt", 0));
        assertAmount("43", model.getValue("claimamount"));

        SystemParamServiceHelper.setParameter(data.org.getLong("id"), "cs117", 0);
        // Setting cs117 back to 0 takes effect only after the pay grid is rebound. The payable and
        // receivable columns then unlock, and payable 60 - discount 3 = actual 57.
        view.bindEntryGrid("payentity");
        assertEquals(Boolean.TRUE, view.getEnable("e_payableamt", 0));
        assertEquals(Boolean.TRUE, view.getEnable("e_receivableamt", 0));
        model.setValue("e_payableamt", 60, 0);
        assertAmount("57", model.getValue("e_payactamt", 0));
    }

    @Test
    void changeClaimSpreadsTheSourceFee() {
        // With the notice adding the fee, a change claim spreads its source's total fee, 4 + 6 =
        // 10, over its own rows in proportion to receivable.
        data.notice.set("isaddfee", true);
        DynamicObject source = claim("billstatus", "C");
        row(source, "entryentity", "e_receivableamt", 30, "e_fee", 4);
        row(source, "entryentity", "e_receivableamt", 30, "e_fee", 6);
        DynamicObject change = claim("claimtype", "2", "sourceclaimid", source.getPkValue());
        row(change, "entryentity", "e_receivableamt", 1);
        row(change, "entryentity", "e_receivableamt", 3);
        IDataModel model = open(change).getModel();
        model.setValue("e_receivableamt", 2, 1);
        // 10.00 over receivables 1 and 2: 3.33 rounded down, the last row takes the rest
        assertAmount("3.33", model.getValue("e_fee", 0));
        assertAmount("6.67", model.getValue("e_fee", 1));
        // Row 1 has no discount, so actual = 2 - 6.67 = -4.67; a negative actual is not blocked.
        assertAmount("-4.67", model.getValue("e_actamt", 1));
    }

    // core bills

    @Test
    void coreBillTypeClearsLinksAndTakesClaimControl() {
        // The control record for ar_finarbill_planlayout has control on. A row switched to
        // ar_finarbill takes that dimension and flag, and cas_paybill clears them.
        DynamicObject control = save("cas_claimcontrol", "number", "CC");
        row(control, "entry", "claimdimension", "ar_finarbill_planlayout", "claimcomtrol", true);
        DynamicObject claim = claim();
        row(claim, "entryentity", "e_corebilltype", "sm_salorder", "e_corebillno", "SO1", "e_corebillid", 7, "conbillnumber", "CON1");
        IDataModel model = open(claim).getModel();
        // Changing the type clears the old core bill number, id and contract number, with the id
        // reset to 0L rather than null.
        model.setValue("e_corebilltype", "ar_finarbill", 0);
        assertEquals("", model.getValue("e_corebillno", 0));
        assertEquals(0L, model.getValue("e_corebillid", 0));
        assertEquals("", model.getValue("conbillnumber", 0));
        assertEquals("ar_finarbill_planlayout", model.getValue("claimdimension", 0));
        assertEquals(true, model.getValue("claimcomtrol", 0));
        model.setValue("e_corebilltype", "cas_paybill", 0);
        assertEquals("", model.getValue("claimdimension", 0));
        assertEquals(false, model.getValue("claimcomtrol", 0));
    }

    @Test
    void typedCoreBillNumberIsChecked() {
        // With ar_011 false, sales orders paid in CASH are accepted; the filter case further down
        // shows the same setting widening paymode to CREDIT and CASH.
        SystemParamServiceHelper.setParameter(data.org.getLong("id"), "ar_011", false);
        DynamicObject order = save("sm_salorder", "billno", "SO1", "paymode", "CASH", "customer", data.customer,
                "billstatus", "C", "changestatus", "A", "receiptamount", 0, "totalallamount", 100);
        row(order, "billentry", "entrysettleorg", data.org, "conbillnumber", "CON1", "conbillid", 88L);
        DynamicObject claim = claim();
        row(claim, "entryentity");
        FormView view = open(claim);
        IDataModel model = view.getModel();
        // Typed numbers are checked in turn: with no core bill type, then with no settle org, then
        // with a number not found. The field is left empty and one tip added each time, which
        // gives the three tips below in that order.
        model.setValue("e_corebillno", "SO1", 0);
        assertEquals("", model.getValue("e_corebillno", 0));
        model.setValue("e_corebilltype", "sm_salorder", 0);
        model.setValue("e_corebillno", "SO1", 0);
        model.setValue("e_settleorg", data.org, 0);
        model.setValue("e_corebillno", "SO9", 0);
        assertEquals("", model.getValue("e_corebillno", 0));
        assertEquals(Arrays.asList("请先指定核心单据类型", "请先指定结算组织", "对应核心单据类型不存在此核心单据编号"), view.getTips());
        // A found sales order copies its billentry's contract link: entity conm_salcontract,
        // number CON1 and id 88.
        model.setValue("e_corebillno", "SO1", 0);
        assertEquals("conm_salcontract", model.getValue("conbillentity", 0));
        assertEquals("CON1", model.getValue("conbillnumber", 0));
        assertEquals(88L, model.getValue("conbillid", 0));
    }

    @Test
    void pickerFillsRowsFromPickedLines() {
        FormView view = data.newClaim();
        IDataModel model = view.getModel();
        model.setValue("e_corebilltype", "ar_finarbill", 0);
        // Clicking e_corebillno also opens the list. The picked AR lines come back through
        // closeForm on that list.
        view.click("e_corebillno");
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        for (DynamicObject line : data.arBill.getDynamicObjectCollection("entry")) {
            picked.add(new ListSelectedRow(data.arBill.getPkValue(), "AR001", "entry", line.getPkValue()));
        }
        view.closeForm(lastShown(view), picked);

        // one row followed by none, two lines picked: one row appended
        assertEquals(2, model.getEntryRowCount("entryentity"));
        assertEquals("AR001", model.getValue("shkd_e_corebillno", 1));
        assertEquals(data.arBill.getPkValue(), model.getValue("e_corebillid", 1));
        assertEquals(2, model.getValue("e_corebillentryseq", 1));
        assertEquals(data.arBill.getDynamicObjectCollection("entry").get(1).getPkValue(), model.getValue("e_corebillentryid", 1));
        assertEquals(data.material2, model.getValue("e_material", 1));
        assertEquals(data.material1, model.getValue("e_material", 0));
        assertEquals(data.org, model.getValue("e_settleorg", 1));
    }

    @Test
    void pickerNeedsPayerTypeAndSettleOrg() {
        DynamicObject noPayer = claim("recpayer", "", "paymenttype", "");
        row(noPayer, "entryentity", "e_corebilltype", "ar_finarbill", "e_settleorg", data.org);
        DynamicObject noType = claim();
        row(noType, "entryentity", "e_settleorg", data.org);
        DynamicObject noOrg = claim();
        row(noOrg, "entryentity", "e_corebilltype", "sm_salorder");
        // Each claim lacks one precondition: payer, core bill type or settle org. The click then
        // opens no list and adds exactly one tip.
        for (DynamicObject claim : new DynamicObject[]{noPayer, noType, noOrg}) {
            FormView view = open(claim);
            view.click("shkd_e_corebillno");
            // Each loop pass opens a fresh view, so the empty list and single tip belong to that
            // claim alone.
            assertTrue(view.getShownForms().isEmpty());
            assertEquals(1, view.getTips().size());
        }
    }

    @Test
    void claimControlAgainstTheArSettleModel() {
        DynamicObject claim = claim();
        row(claim, "entryentity", "e_corebilltype", "ar_finarbill", "e_settleorg", data.org,
                "claimcomtrol", true, "claimdimension", "ar_finarbill_planlayout");
        FormView view = open(claim);
        // With claim control on and no ar_init for the org, the first click is refused. After
        // ar_init is stored with settlemodel 2, the second click is refused too, leaving two tips.
        view.click("shkd_e_corebillno");
        DynamicObject init = save("ar_init", "org", data.org, "settlemodel", "2");
        view.click("shkd_e_corebillno");
        assertEquals(2, view.getTips().size());
        assertTrue(view.getShownForms().isEmpty());

        // With settlemodel 1 the click passes, and the list opens on the claim dimension form with
        // planentity as the selected entity.
        init.set("settlemodel", "1");
        view.click("shkd_e_corebillno");
        ListShowParameter list = (ListShowParameter) lastShown(view);
        assertEquals("ar_finarbill_planlayout", list.getFormId());
        assertEquals("planentity", list.getSelectedEntity());
    }

    @Test
    void coreBillListFiltersPerType() {
        // ar_011 true limits sales orders to CREDIT. It is turned off at the end to get CREDIT and
        // CASH.
        SystemParamServiceHelper.setParameter(data.org.getLong("id"), "ar_011", true);
        DynamicObject account = save("am_accountbank", "openorg", data.org);
        DynamicObject claim = claim("accountbank", account, "oppbanknumber", "955");
        String[] types = {"ar_finarbill", "sm_salorder", "conm_salcontract", "cas_paybill", "fr_glreim_bill", "er_repaymentbill"};
        for (String type : types) {
            row(claim, "entryentity", "e_corebilltype", type, "e_settleorg", data.org);
        }
        FormView view = open(claim);
        Map<String, List<String>> filters = new HashMap<>();
        // Each row has its own type, so the row is made current before clicking; the list then
        // uses that row's type and settle org.
        for (int i = 0; i < types.length; i++) {
            view.getModel().setEntryCurrentRowIndex("entryentity", i);
            view.click("shkd_e_corebillno");
            filters.put(types[i], filters(lastShown(view)));
        }
        long org = data.org.getLong("id");
        long customer = data.customer.getLong("id");
        // Filters are compared as QFilter strings, so ids, operators and bracketed in-lists must
        // match that text exactly.
        assertTrue(filters.get("ar_finarbill").containsAll(Arrays.asList("settlestatus in [unsettle, partsettle]", "org = " + org,
                "currency = " + data.currency.getPkValue(), "billstatus = C", "asstact.id = " + customer)));
        assertTrue(filters.get("sm_salorder").containsAll(Arrays.asList("paymode = CREDIT", "billentry.entrysettleorg = " + org,
                "customer = " + customer, "changestatus <> B", "receiptamount < totalallamount")));
        assertTrue(filters.get("conm_salcontract").containsAll(Arrays.asList("validstatus <> A", "receiptallamount < totalallamount")));
        // Pay bills are also narrowed by the claim's bank account and the counterparty bank number
        // 955.
        assertTrue(filters.get("cas_paybill").containsAll(Arrays.asList("billstatus = D",
                "payeracctbank = " + account.getPkValue(), "payeebanknum = 955")));
        assertTrue(filters.get("fr_glreim_bill").containsAll(Arrays.asList("accountingorg = " + org, "castorecamount >= 0", "billstatus = D")));
        assertTrue(filters.get("er_repaymentbill").contains("billstatus = E"));

        SystemParamServiceHelper.setParameter(org, "ar_011", false);
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        view.click("shkd_e_corebillno");
        assertTrue(filters(lastShown(view)).contains("paymode in [CREDIT, CASH]"));
    }

    @Test
    void pickedPayBillsGiveTheirActualAmountsAndContractsTheirLinks() {
        DynamicObject pay1 = save("cas_paybill", "billno", "PAY1", "actpayamt", new BigDecimal("70"));
        DynamicObject pay2 = save("cas_paybill", "billno", "PAY2", "actpayamt", new BigDecimal("30"));
        FormView view = data.newClaim();
        IDataModel model = view.getModel();
        model.setValue("e_corebilltype", "cas_paybill", 0);
        view.click("shkd_e_corebillno");
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        // Pay bills are picked whole, with a null entry key and entry id. Each fills one row: the
        // first reuses row 0 and the second is appended.
        picked.add(new ListSelectedRow(pay1.getPkValue(), "PAY1", null, null));
        picked.add(new ListSelectedRow(pay2.getPkValue(), "PAY2", null, null));
        view.closeForm(lastShown(view), picked);
        // Each row's receivable is the pay bill's actpayamt, 70 and 30, so claimamount is 100.
        assertAmount("70", model.getValue("e_receivableamt", 0));
        assertAmount("30", model.getValue("e_receivableamt", 1));
        assertAmount("100", model.getValue("claimamount"));

        DynamicObject contract = save("conm_salcontract", "billno", "SC1");
        DynamicObject term = row(contract, "payentry", "amount", 10);
        model.setValue("e_corebilltype", "conm_salcontract", 0);
        view.click("shkd_e_corebillno");
        picked.clear();
        // A contract pick names a payentry line, and the row stores the contract number, id and
        // term id in its contract link fields.
        picked.add(new ListSelectedRow(contract.getPkValue(), "SC1", "payentry", term.getPkValue()));
        view.closeForm(lastShown(view), picked);
        assertEquals("SC1", model.getValue("conbillnumber", 0));
        assertEquals(contract.getPkValue(), model.getValue("conbillid", 0));
        assertEquals(term.getPkValue(), model.getValue("conbillentryid", 0));
    }

    // payer, payee and pay type

    @Test
    void receiptTypeSwitchClearsRowsAndResetsCombos() {
        save("bd_finorginfo", "org", data.org, "finorgtype", save("bd_finorgtype", "type", "1"));
        DynamicObject collect = save("cas_receivingtype", "biztype", "109", "ispartreceivable", false);
        DynamicObject claim = claim("paymenttype", "bos_user", "recpayer", "");
        row(claim, "entryentity", "e_corebilltype", "ar_finarbill", "e_corebillno", "AR001", "e_material", data.material1);
        FormView view = open(claim);
        IDataModel model = view.getModel();
        // Switching to biztype 109 clears the row's core bill number and material but keeps its
        // settle org. Payment type resets to other, with five choices.
        model.setValue("recpaytype", collect);
        assertEquals(Boolean.TRUE, view.getVisible("inneraccount"));
        assertEquals("", model.getValue("e_corebillno", 0));
        assertNull(model.getValue("e_material", 0));
        assertEquals(data.org, model.getValue("e_settleorg", 0));
        assertEquals("other", model.getValue("paymenttype"));
        assertEquals(5, comboValues(view, "paymenttype").size());

        // Back on the default type, the inner account is hidden, payment type returns to
        // bd_customer, and both combos shrink to three.
        model.setValue("recpaytype", data.recType);
        assertEquals(Boolean.FALSE, view.getVisible("inneraccount"));
        assertEquals("bd_customer", model.getValue("paymenttype"));
        assertEquals(3, comboValues(view, "paymenttype").size());
        assertEquals(3, comboValues(view, "e_corebilltype").size());
    }

    @Test
    void payerAndPayeeFieldsKeptInStep() {
        DynamicObject supplier = save("bd_supplier", "name", "Steelworks");
        IDataModel model = open(claim()).getModel();
        // Picking a payer type copies it into paymentbasetype and clears recpayer. Picking a payer
        // then writes its id as a string and its name.
        model.setValue("paymenttype", "bd_supplier");
        assertEquals("bd_supplier", model.getValue("paymentbasetype"));
        assertEquals("", model.getValue("recpayer"));
        model.setValue("recbasepayer", supplier);
        assertEquals(supplier.getPkValue().toString(), model.getValue("recpayer"));
        assertEquals("Steelworks", model.getValue("recviewpayer"));
        // other has no base type, so both the base type and the shown name go empty.
        model.setValue("paymenttype", "other");
        assertEquals("", model.getValue("paymentbasetype"));
        assertEquals("", model.getValue("recviewpayer"));

        // The payee side mirrors this: payeetype is copied into recbasetype and the payee's name
        // into recpayee.
        model.setValue("payeetype", "bd_customer");
        assertEquals("bd_customer", model.getValue("recbasetype"));
        model.setValue("recbasepayee", data.customer);
        assertEquals("ACME", model.getValue("recpayee"));
    }

    @Test
    void payTypeFlipDropsPayEntries() {
        DynamicObject full = save("cas_paymenttype", "ispartpayment", false);
        DynamicObject part = save("cas_paymenttype", "ispartpayment", true);
        DynamicObject otherPart = save("cas_paymenttype", "ispartpayment", true);
        DynamicObject claim = claim("businesstype", "pay", "payamount", 10, "paytype", full);
        row(claim, "payentity", "e_payableamt", 10);
        FormView view = open(claim);
        IDataModel model = view.getModel();
        EntryGrid grid = view.getControl("payentity");
        assertEquals("实付金额", grid.getColumnProperty("e_payableamt", "header").toString());
        // Moving from a full type (ispartpayment false) to a partial one empties the pay entry and
        // swaps the payable column caption.
        model.setValue("paytype", part);
        assertEquals(0, model.getEntryRowCount("payentity"));
        assertEquals("应付金额", grid.getColumnProperty("e_payableamt", "header").toString());
        // Under a partial type, payee types narrow to three. Back on full, they return to five.
        assertEquals(Arrays.asList("bd_supplier", "bd_customer", "bos_user"), comboValues(view, "payeetype"));
        model.createNewEntryRow("payentity");
        // Moving between two partial types keeps the row created just before.
        model.setValue("paytype", otherPart);
        assertEquals(1, model.getEntryRowCount("payentity"));
        model.setValue("paytype", full);
        assertEquals(0, model.getEntryRowCount("payentity"));
        assertEquals(5, comboValues(view, "payeetype").size());
    }

    // links

    @Test
    void tradeDetailNumberIsPutBackAndOpensItsSource() {
        DynamicObject detail = save("bei_transdetail_cas", "billno", "T001");
        data.notice.set("sourceid", detail.getPkValue());
        FormView view = open(claim("tradedetailno", "T001"));
        // A typed trade detail number is put back to the stored T001.
        view.getModel().setValue("tradedetailno", "T999");
        assertEquals("T001", view.getModel().getValue("tradedetailno"));
        // The click opens the detail record named by the notice's sourceid, in VIEW status.
        view.click("tradedetailno");
        BillShowParameter shown = (BillShowParameter) lastShown(view);
        assertEquals("bei_transdetail_cas", shown.getFormId());
        assertEquals(detail.getPkValue(), shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());

        // On a ticket claim, an unknown number gives one tip and opens nothing.
        FormView ticket = open(claim("businesstype", "recticket", "tradedetailno", "P404"));
        ticket.click("tradedetailno");
        assertEquals(Arrays.asList("此应收票据未找到,请检查该单是否被删除."), ticket.getTips());
        assertTrue(ticket.getShownForms().isEmpty());
    }

    @Test
    void hyperlinksOpenTheLinkedBills() {
        DynamicObject detail = save("bei_transdetail_cas", "billno", "T001");
        DynamicObject ticket = save("cdm_receivablebill", "draftbillno", "DB1");
        DynamicObject claim = claim();
        row(claim, "detailentryentity", "e_billno", "T001");
        row(claim, "ticketentryentity", "e_ticketbillno", "DB1");
        row(claim, "entryentity", "e_corebilltype", "ar_finarbill", "e_corebillid", data.arBill.getPkValue(), "e_corebillno", "AR001");
        FormView view = open(claim);
        // Each link opens its bill by id, in click order: bei_transdetail_cas found by billno,
        // cdm_receivablebill by draftbillno, and the AR bill by e_corebillid.
        view.hyperLinkClick("detailentryentity", "e_billno", 0);
        view.hyperLinkClick("ticketentryentity", "e_ticketbillno", 0);
        view.hyperLinkClick("entryentity", "e_corebillno", 0);
        List<String> opened = view.getShownForms().stream()
                .map(form -> form.getFormId() + " " + ((BillShowParameter) form).getPkId()).collect(Collectors.toList());
        assertEquals(Arrays.asList("bei_transdetail_cas " + detail.getPkValue(), "cdm_receivablebill " + ticket.getPkValue(),
                "ar_finarbill " + data.arBill.getPkValue()), opened);
    }

    // entry import

    private static Map<String, String> importRow(String... values) {
        // LinkedHashMap keeps the columns in the order given. A key ending in .number or .name
        // looks up the referenced record by that property.
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            row.put(values[i], values[i + 1]);
        }
        return row;
    }

    /**
     * Runs the import operation to open the dialog, then closes it with returnData carrying the
     * import method and rows, the way the dialog hands rows back.
     */
    private static void importRows(FormView view, String method, List<Map<String, String>> rows) {
        view.invokeOperation("entryimport");
        Map<String, Object> returnData = new HashMap<>();
        returnData.put("imptmethod", method);
        returnData.put("rowDatas", rows);
        view.closeForm(lastShown(view), returnData);
    }

    @Test
    void entryImportOpensTheDialogAndImportsRows() {
        FormView view = open(claim());
        view.invokeOperation("entryimport");
        FormShowParameter dialog = lastShown(view);
        assertEquals("cas_entryimport", dialog.getFormId());
        assertEquals("entryentity", dialog.getCustomParam("BillEntryId"));
        // A null method imports one row: 100 - 5 = 95 actual, material found by number, project by
        // name, and the core bill type by its caption, so AR001's id is resolved.
        importRows(view, null, Arrays.asList(importRow("excelrow", "2", "e_receivableamt", "100", "e_discountamt", "5",
                "e_material.number", "M2", "e_project.name", "Tunnel", "e_corebilltype", "财务应收单", "e_corebillno", "AR001")));
        IDataModel model = view.getModel();
        assertEquals(1, model.getEntryRowCount("entryentity"));
        assertAmount("95", model.getValue("e_actamt", 0));
        assertEquals(data.material2, model.getValue("e_material", 0));
        assertEquals(data.project2, model.getValue("e_project", 0));
        assertEquals(data.arBill.getPkValue(), model.getValue("e_corebillid", 0));
        assertTrue(view.getMessages().isEmpty());
    }

    @Test
    void importDropsBadRowsAndTrailingBlankRows() {
        DynamicObject claim = claim();
        row(claim, "entryentity", "e_receivableamt", 10);
        row(claim, "entryentity");
        row(claim, "entryentity", "e_settleorg", data.org);
        FormView view = open(claim);
        // Rows 3 to 6 fail on a non-numeric amount, an unknown material, an unknown order number
        // and a number without a type. Row 7 is kept with its remark cut to 20 characters, and it
        // is still reported.
        importRows(view, "append", Arrays.asList(
                importRow("excelrow", "3", "e_receivableamt", "abc"),
                importRow("excelrow", "4", "e_material.number", "M9"),
                importRow("excelrow", "5", "e_corebilltype", "销售订单", "e_corebillno", "SO404"),
                importRow("excelrow", "6", "e_corebillno", "AR001"),
                importRow("excelrow", "7", "e_receivableamt", "20", "e_remark", "a remark longer than twenty")));
        IDataModel model = view.getModel();
        // Only the first stored row remains: the empty row and the one holding just a settle org
        // are dropped as trailing blanks, and then row 7 is appended.
        assertEquals(2, model.getEntryRowCount("entryentity"));
        assertAmount("10", model.getValue("e_receivableamt", 0));
        assertEquals("a remark longer than", model.getValue("e_remark", 1));
        String message = view.getMessages().get(0);
        for (String row : new String[]{"3", "4", "5", "6", "7"}) {
            assertTrue(message.contains("第 " + row + " 行"), message);
        }

        // cover replaces every existing row with the imported ones.
        importRows(view, "cover", Arrays.asList(importRow("excelrow", "2", "e_receivableamt", "30")));
        assertEquals(1, model.getEntryRowCount("entryentity"));
        assertAmount("30", model.getValue("e_receivableamt", 0));
    }

    // operations

    @Test
    void adjustAndChangeArePrechecked() {
        // adjust on an audited claim passes while no later claim exists. After one is stored,
        // adjust and change are both refused and open that later claim, with its number in
        // showTips.
        DynamicObject audited = claim("billstatus", "C", "createtime", new Date(1000));
        FormView view = open(audited, OperationStatus.EDIT);
        assertTrue(view.invokeOperation("adjust"));

        DynamicObject later = claim("createtime", new Date(2000));
        for (String operation : new String[]{"adjust", "change"}) {
            assertFalse(view.invokeOperation(operation));
            BillShowParameter shown = (BillShowParameter) lastShown(view);
            assertEquals(later.getPkValue(), shown.getPkId());
            assertTrue(shown.getCustomParam("showTips").toString().contains(later.getString("billno")));
        }

        // change is refused on the draft with one tip and no form, and also on an unsaved new
        // claim.
        FormView draft = open(later, OperationStatus.EDIT);
        assertFalse(draft.invokeOperation("change"));
        assertEquals(1, draft.getTips().size());
        assertTrue(draft.getShownForms().isEmpty());
        assertFalse(data.newClaim().invokeOperation("change"));
    }

    @Test
    void operationsRefreshMergeDetailAndNoticeInfo() {
        // The merged notice gives one detail row on open. Records added later appear only when an
        // operation refreshes the rows.
        data.notice.set("mergestatus", "1");
        save("cas_claimcenterbill", "parentid", data.notice.getPkValue(), "tradedetailno", "T1", "oppunit", "A Co");
        DynamicObject claim = claim("sourceid", data.notice.getPkValue().toString());
        FormView view = open(claim, OperationStatus.EDIT);
        IDataModel model = view.getModel();
        assertEquals(1, model.getEntryRowCount("detailentryentity"));
        save("cas_claimcenterbill", "parentid", data.notice.getPkValue(), "tradedetailno", "T2", "oppunit", "A Co");
        data.notice.set("claimedamount", new BigDecimal("150"));

        // A failed audit result still refreshes the details to two rows. save then reloads
        // claimedamount 150 from the notice and leaves the model unchanged.
        view.invokeOperation("audit", new OperationResult(false));
        assertEquals(2, model.getEntryRowCount("detailentryentity"));
        view.invokeOperation("save");
        assertAmount("150", model.getValue("claimedamount"));
        assertFalse(model.getDataChanged());

        // claimno N404 finds no notice, so submit leaves the two rows read at open, and T3 stored
        // afterwards does not appear.
        FormView orphan = open(claim("claimno", "N404", "sourceid", data.notice.getPkValue().toString()), OperationStatus.EDIT);
        save("cas_claimcenterbill", "parentid", data.notice.getPkValue(), "tradedetailno", "T3", "oppunit", "A Co");
        orphan.invokeOperation("submit", new OperationResult(false));
        assertEquals(2, orphan.getModel().getEntryRowCount("detailentryentity"));

        // copyentryrow needs a selected row: without one it adds one tip, and with row 0 selected
        // it adds none.
        view.invokeOperation("copyentryrow");
        assertEquals(Arrays.asList("请选中一行再进行操作"), view.getTips());
        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        view.invokeOperation("copyentryrow");
        assertEquals(1, view.getTips().size());
    }

    // rows and F7s

    @Test
    void newRowTakesSettleOrgAndFundFlowItem() {
        // A new row copies the settle org and fund flow item of the existing row, even an org
        // without fisaccounting.
        DynamicObject org2 = save("bos_org", "name", "Org 2", "fisaccounting", false);
        DynamicObject flow = save("cas_fundflowitem", "name", "Sales");
        DynamicObject claim = claim();
        row(claim, "entryentity", "e_settleorg", org2, "e_fundflowitem", flow);
        IDataModel model = open(claim).getModel();
        model.createNewEntryRow("entryentity");
        assertEquals(org2, model.getValue("e_settleorg", 1));
        assertEquals(flow, model.getValue("e_fundflowitem", 1));

        // With no rows, a new row's settle org is the claim's org; with a bank account set, the
        // account's opening org is used instead.
        model = open(claim()).getModel();
        model.createNewEntryRow("entryentity");
        assertEquals(data.org, model.getValue("e_settleorg", 0));

        DynamicObject bankOrg = save("bos_org", "name", "Bank org", "fisaccounting", true);
        model = open(claim("accountbank", save("am_accountbank", "openorg", bankOrg))).getModel();
        model.createNewEntryRow("entryentity");
        assertEquals(bankOrg, model.getValue("e_settleorg", 0));
    }

    @Test
    void f7Filters() {
        FormView view = open(claim("paymenttype", "bos_org", "paymentbasetype", "bos_org", "recpayer", ""));
        // The settle org F7 receives orgFuncId 10.
        assertEquals("10", view.openF7("e_settleorg").getFormShowParameter().getCustomParam("orgFuncId"));
        BeforeF7SelectEvent payer = view.openF7("recbasepayer");
        assertFalse(payer.isCancel());
        // With payer type bos_org, the payer F7 lists enabled orgs with fisbankroll 1.
        assertEquals(Arrays.asList("enable = 1 and fisbankroll = 1"), filters(payer.getFormShowParameter()));
        String inner = filters(view.openF7("inneraccount").getFormShowParameter()).get(0);
        // Only the start and end of the inner account filter are checked: class, status and a
        // currency in-list first, the claim org's bank last.
        assertTrue(inner.startsWith("acctclassify = I and acctstatus != closed and currency.fbasedataid.id in "), inner);
        assertTrue(inner.endsWith("bank.org.id = " + data.org.getPkValue()), inner);
        assertTrue(filters(view.openF7("recpaytype").getFormShowParameter()).isEmpty());

        FormView ticket = open(claim("businesstype", "recticket", "recpaytype", null, "paymenttype", ""));
        // A ticket claim excludes receiving types of biztype 109. Without a payer type, the payer
        // F7 is cancelled with one tip.
        assertEquals(Arrays.asList("biztype != 109"), filters(ticket.openF7("recpaytype").getFormShowParameter()));
        assertTrue(ticket.openF7("recbasepayer").isCancel());
        assertEquals(Arrays.asList("请先选择付款人类型"), ticket.getTips());
    }
}
