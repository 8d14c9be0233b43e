/*
 * Drives the claim bill edit form, which assigns a notice bill's amount to payers, payees and core
 * documents. On binding it copies payer or payee data from the earliest audited unclaimed claim
 * with the same claim number, shapes the payer-type and core-bill-type combos by the receivable
 * type's ispartreceivable flag, and fills the merged-notice grids. propertyChanged cascades edits
 * and recomputes amounts by the org's cs117 parameter. Core documents come from a list form opened
 * by showCoreBillF7 and written back in closedCallBack, which also takes rows from the import
 * dialog. The page cache keys firstTip and tradedetailno and the isSelectCoreBillNo parameter
 * carry state between events.
 */
package shkd.fi.cas.plugin.form;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.fi.cas.enums.AsstActTypeEnum;
import kd.fi.cas.enums.BillStatusEnum;
import kd.fi.cas.enums.ClaimCoreBillTypeEnum;
import kd.fi.cas.enums.ClaimHandleStatusEnum;
import kd.fi.cas.enums.ClaimPaymentTypeEnum;
import kd.fi.cas.enums.ClaimTypeEnum;
import kd.fi.cas.enums.MergeStatusEnum;
import kd.fi.cas.enums.PayAndRecBizTypeEnum;
import kd.fi.cas.enums.RecAmtTypeEnum;
import kd.fi.cas.formplugin.common.BillEditPlugin;
import kd.fi.cas.formplugin.recclaim.CommonOperationHandler;
import kd.fi.cas.helper.CasHelper;
import kd.fi.cas.helper.EntityPropertyHelper;
import kd.fi.cas.helper.RecClaimHelper;
import kd.fi.cas.helper.SystemParameterHelper;
import kd.fi.cas.result.InvokeResult;
import kd.fi.cas.util.EmptyUtil;
import kd.sdk.fi.cas.extpoint.claimbill.IClaimbillFilter;

/**
 * 认领插件
 */
public class SelectBillPlugin extends BillEditPlugin implements HyperLinkClickListener, EntryGridBindDataListener {

    /**
     * Shared logger used by the entry import dialog, the import callback, the extension filter
     * hook and the receivable picker.
     */
    private static Log logger = LogFactory.getLog(SelectBillPlugin.class);

    /**
     * After the base class fills a new bill, the model's changed flag is cleared so the values
     * written during creation are not treated as user edits.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getView().getModel().setDataChanged(false);
    }

    /**
     * Prepares the model before the form is painted. It sets required fields by business type and
     * syncs fields from an already audited claim of the same notice. It then configures combos and
     * visibility from the receivable type, refreshes notice totals and fills the merged-notice
     * grids. Finally it clears payer fields for new bills built from several counterparties. The
     * many setValue calls here run before the user sees the form, so the changed flag is reset
     * near the end.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel iDataModel = getModel();
        String billstatus = (String) iDataModel.getValue("billstatus");
        String claimNo = (String) iDataModel.getValue("claimno");
        String claimtype = (String) iDataModel.getValue("claimtype");
        // 收款组织
        DynamicObject org = (DynamicObject) iDataModel.getValue("org");
        //往来单位基础资料
        DynamicObject recbasepayee = (DynamicObject) iDataModel.getValue("recbasepayee");
        //收款单位为空时,按交易对方名称赋值
        if (CasHelper.isEmpty(recbasepayee)) {
            // When no payee is set yet, setRecInfo tries to derive one from the counterparty name
            // (oppunit) by matching exactly one customer or supplier.
            this.setRecInfo(iDataModel);
        }
        String businesstype = (String) iDataModel.getValue("businesstype");
        // Pay claims require the payee-side fields (paytype, payeetype, recpayee, recbasepayee);
        // every other business type, including rec and recticket, requires the payer-side fields
        // instead.
        if ("pay".equals(businesstype)) {
            ((FieldEdit) getView().getControl("paytype")).setMustInput(true); //[付款类型, 付款单位类型]
            ((FieldEdit) getView().getControl("payeetype")).setMustInput(true);
            ((FieldEdit) getView().getControl("recpayee")).setMustInput(true); //[往来单位]
            ((FieldEdit) getView().getControl("recbasepayee")).setMustInput(true);
        } else {
            ((FieldEdit) getView().getControl("recpaytype")).setMustInput(true); //[收款类型, 收款单位类型]
            ((FieldEdit) getView().getControl("paymenttype")).setMustInput(true);
            ((FieldEdit) getView().getControl("recpayer")).setMustInput(true); //[往来单位]
            ((FieldEdit) getView().getControl("recbasepayer")).setMustInput(true);
        }
        // claimNoQ is reused. It first holds an id lookup used to detect an already stored adjust
        // or change bill, then the audited-claim query filter.
        QFilter claimNoQ = null;
        //仅保存、提交、审核状态下才同步已审核认领单的信息
        boolean isNeedUpdate = true;
        // Sync runs only for the save, submit and audit statuses; any other status sets
        // isNeedUpdate false. Adjust and change bills also skip it once their id is found in
        // storage, so only their unsaved first edit can take the synced values.
        if (StringUtils.equals(billstatus, BillStatusEnum.SAVE.getValue())
                || StringUtils.equals(billstatus, BillStatusEnum.SUBMIT.getValue())
                || StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {
            if (StringUtils.equals(claimtype, ClaimTypeEnum.ADJUST.getValue())
                    || StringUtils.equals(claimtype, ClaimTypeEnum.CHANGE.getValue())) {//调整单和变更单已存在时不再同步
                // Looks up this bill's own id; a hit means the adjust or change bill has already
                // been saved.
                claimNoQ = new QFilter("id", "=", getModel().getValue("id"));
                DynamicObject[] load = BusinessDataServiceHelper.load("cas_claimbill", "id", new QFilter[]{claimNoQ});
                if (EmptyUtil.isNoEmpty(load)) {
                    isNeedUpdate = false;
                }
            }
        } else {
            isNeedUpdate = false;
        }
        boolean isRecpayer = true;
        if (isNeedUpdate) {
            // Finds claims with the same claim number and status C that are still not claimed and
            // are not adjust bills. The query orders them by audit date ascending, so colls.get(0)
            // below is the earliest audited one.
            claimNoQ = new QFilter("claimno", "=", claimNo);
            claimNoQ.and(new QFilter("billstatus", "=", "C"))//已审核
                    .and(new QFilter("handlestatus", "=", ClaimHandleStatusEnum.NOTCLAIM.getValue()))//未认领
                    .and(new QFilter("claimtype", "!=", ClaimTypeEnum.ADJUST.getValue()));//调整单例外
            String field ="recpaytype,paytype,payeetype,recbasetype,recbasepayee,recpayee,recviewpayee,paymenttype,recpayer,bizdate,inneraccount";
            DynamicObjectCollection colls = QueryServiceHelper.query("cas_claimbill", field, new QFilter[]{claimNoQ}, " auditdate asc ");
            if (!EmptyUtil.isEmpty(colls)) {
                // Clearing isRecpayer records that an audited claim exists. The multi-counterparty
                // check at the end of this method then keeps the payer fields instead of wiping
                // them.
                isRecpayer = false;
                boolean updateFlag = false;
                DynamicObject claimbill = colls.get(0);
                Long recpaytypeDy = claimbill.getLong("recpaytype");//收款类型
                String paymenttypeStr = claimbill.getString("paymenttype");//付款人类型
                String recpayerDy = claimbill.getString("recpayer");//往来单位
                Date biz = claimbill.getDate("bizdate");//业务日期
                Object recpaytypeObj = iDataModel.getValue("recpaytype");
                String paymenttype = (String) iDataModel.getValue("paymenttype");
                Object recpayerObj = iDataModel.getValue("recpayer");
                Date bizDate = (Date) iDataModel.getValue("bizdate");
                // The current and audited values are compared only when all three current fields
                // are present. If any is empty, updateFlag is set so the audited values can be
                // filled in.
                if (!EmptyUtil.isEmpty(recpaytypeObj) &&
                        !EmptyUtil.isEmpty(paymenttype) &&
                        !EmptyUtil.isEmpty(recpayerObj)) {
                    Long recpaytype = null;
                    String recpayer = null;
                    // The model can hold recpaytype as a raw id or as a loaded object, and
                    // recpayer as a number, an object or text. Each is reduced to one form so it
                    // can be compared with the audited row: a Long id for the type and a String
                    // for the payer, matching claimbill.getString.
                    if (recpaytypeObj instanceof Long) {
                        recpaytype = (Long) recpaytypeObj; //收款类型
                    }
                    if (recpaytypeObj instanceof DynamicObject) {
                        recpaytype = ((DynamicObject) recpaytypeObj).getLong("id");
                    }
                    if (recpayerObj instanceof Long) {
                        recpayer = String.valueOf(recpayerObj);
                    }
                    if (recpayerObj instanceof DynamicObject) {
                        recpayer = String.valueOf(((DynamicObject) recpayerObj).getLong("id"));
                    }
                    if (recpayerObj instanceof String) {
                        recpayer = (String) recpayerObj;
                    }
                    // A difference in any one of the receive type, payer type, payer or business
                    // date marks the bill for update. Example: the same type and payer but a
                    // bizdate one day later still sets updateFlag.
                    if ((recpaytypeDy.compareTo(recpaytype) != 0
                            || !StringUtils.equals(paymenttypeStr, paymenttype)
                            || !StringUtils.equals(recpayerDy, recpayer))
                            || biz.compareTo(bizDate)!=0) {
                        updateFlag = true;
                    }
                } else {
                    updateFlag = true;
                }
                // A nonzero payamount marks a payment claim. Its payee-side fields are copied from
                // the audited claim without looking at updateFlag. The copy happens in init mode,
                // so propertyChanged does not cascade from these writes; audited bills are left
                // unchanged.
                BigDecimal payAmount = (BigDecimal) iDataModel.getValue("payamount");
                if (payAmount.compareTo(BigDecimal.ZERO) != 0
                        && !StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {
                    iDataModel.beginInit();
                    iDataModel.setValue("paytype", claimbill.get("paytype"));
                    iDataModel.setValue("payeetype", claimbill.get("payeetype"));
                    iDataModel.setValue("recbasetype", claimbill.get("recbasetype"));
                    // recbasepayee is copied only when the audited claim has one, so an empty
                    // audited value does not erase a payee that setRecInfo just matched.
                    if (CasHelper.isNotEmpty(claimbill.getLong("recbasepayee"))) {
                        iDataModel.setValue("recbasepayee", claimbill.get("recbasepayee"));
                    }
                    iDataModel.setValue("recpayee", claimbill.get("recpayee"));
                    iDataModel.setValue("recviewpayee", claimbill.get("recviewpayee"));
                    iDataModel.setValue("bizdate", biz);
                    iDataModel.endInit();
                    getView().showTipNotification(ResManager.loadKDString("通知单下已存在审核的认领信息，将使用已审核认领单的付款类型、收款人类型、收款人信息、业务日期",
                            "ClaimHandleEditPlugin_0", "fi-cas-formplugin", new Object[0]), 8000);
                }
                // A zero payamount marks a receipt claim. Here the payer-side fields and inner
                // account are overwritten only when a difference was found or a current field was
                // empty, and never on an audited bill.
                if (updateFlag && payAmount.compareTo(BigDecimal.ZERO) == 0
                        && !StringUtils.equals(billstatus, BillStatusEnum.AUDIT.getValue())) {
                    iDataModel.beginInit();
                    iDataModel.setValue("recpaytype", recpaytypeDy);
                    iDataModel.setValue("paymenttype", paymenttypeStr);
                    iDataModel.setValue("recpayer", recpayerDy);
                    iDataModel.setValue("bizdate", biz);
                    iDataModel.setValue("inneraccount", claimbill.get("inneraccount"));
                    iDataModel.endInit();
                    getView().showTipNotification(ResManager.loadKDString("通知单下已存在审核的认领信息，将使用已审核认领单的收款类型、付款人类型、付款人信息、业务日期",
                            "ClaimHandleEditPlugin_0", "fi-cas-formplugin", new Object[0]), 8000);
                }

                // For plain claim-type bills the payment and receipt fields are locked once an
                // audited claim exists, so every claim under one notice keeps the same payer,
                // payee and date.
                if (StringUtils.equals(claimtype, ClaimTypeEnum.CLAIM.getValue())){//认领类型的单据锁定收付款相关字段
                    getView().setEnable(false,"paytype", "payeetype", "recbasetype", "recbasepayee", "recpayee", "recviewpayee",
                            "inneraccount", "recpaytype", "paymenttype", "recpayer", "recbasepayer", "bizdate");
                }
            }
        }

        // paymenttype is read here, before the combo defaults below may fill it. The later mirror
        // to paymentbasetype therefore runs only when the user or the earlier sync had already
        // chosen a value.
        String payment = (String) iDataModel.getValue("paymenttype");// 收款单位类型
        Object recpaytypeObj = getModel().getValue("recpaytype");//收款类型
        boolean ispartreceivable = true;  //应收单是否开启客户维度管理
        if (!EmptyUtil.isEmpty(recpaytypeObj)) {
            // recpaytype is assumed to be a loaded base-data object at this point; its biztype and
            // ispartreceivable flags drive visibility and the payer-type choices.
            DynamicObject recpaytype = (DynamicObject) recpaytypeObj;
            String biztype = recpaytype.getString("biztype");//业务类型
            // The inner account fields are shown only when the receive type's business type is
            // SETTLCENTER_COLLECT and the org has at least one bd_finorginfo row whose
            // finorgtype.type equals "1"; otherwise they are hidden.
            QFilter typeFilter = new QFilter("finorgtype.type", "=", "1");
            QFilter orgFilter = new QFilter("org.id", "=", org.getPkValue());
            //收款组织为单法人单独核算模式下,业务类型为资金归集
            DynamicObject[] bdFinorginfo = BusinessDataServiceHelper.load("bd_finorginfo",
                    "id", new QFilter[]{typeFilter.and(orgFilter)});
            if (PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue().equals(biztype)
                    && bdFinorginfo.length > 0) {
                getView().setVisible(Boolean.TRUE, "inneraccount");
                getView().setVisible(Boolean.TRUE, "inneraccountname");
            } else {
                getView().setVisible(Boolean.FALSE, "inneraccount");
                getView().setVisible(Boolean.FALSE, "inneraccountname");
            }
            String paymenttype = "";
            // Customer, supplier and user are always offered as payer types. Org and other are
            // added only when the receive type does not manage receivables by customer.
            List<ComboItem> comboItem = new ArrayList<>();
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.CUSTOMER.getName()), ClaimPaymentTypeEnum.CUSTOMER.getValue()));
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.SUPPLIER.getName()), ClaimPaymentTypeEnum.SUPPLIER.getValue()));
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.USER.getName()), ClaimPaymentTypeEnum.USER.getValue()));
            // For a customer-dimension receive type, the per-row receivable columns are shown and
            // the free-text core bill number column is hidden. The default payer type becomes
            // bd_customer.
            if (recpaytype.getBoolean("ispartreceivable")) {
                getView().setVisible(true, "e_settleorg", "e_corebillentryseq", "e_itemname", "e_material", "e_discountamt", "e_saleman");
                paymenttype = "bd_customer";
                getView().setVisible(Boolean.FALSE, "e_corebillnoinput");
            } else {
                // For a non-customer receive type, the per-row receivable columns are hidden and
                // cleared. Each row's e_corebillno is copied into e_corebillnoinput so the number
                // stays visible in the free-text column. The default payer type becomes other.
                ispartreceivable = false;
                getView().setVisible(false, "e_settleorg", "e_corebillentryseq", "e_itemname", "e_material", "e_discountamt", "e_saleman");
                if(!EmptyUtil.isEmpty(getModel().getEntryEntity("entryentity"))){
                    int entryRowCount = getModel().getEntryRowCount("entryentity");
                    for(int i = 0; i < entryRowCount; i++){
                        getModel().setValue("e_corebillentryseq", null, i);
                        getModel().setValue("e_itemname", null, i);
                        getModel().setValue("e_material", null, i);
                        getModel().setValue("e_discountamt", null, i);
                        getModel().setValue("e_saleman", null, i);
                        getModel().setValue("e_corebillnoinput", getModel().getValue("e_corebillno",i) ,i);
                    }
                }
                paymenttype = "other";
                comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.ORG.getName()), ClaimPaymentTypeEnum.ORG.getValue()));
                comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.OTHER.getName()), ClaimPaymentTypeEnum.OTHER.getValue()));
                getView().setVisible(Boolean.FALSE, "e_corebillno");
                getView().setVisible(Boolean.FALSE, "shkd_e_corebillno");
            }
            ComboEdit paymenttypeCbo = (ComboEdit) getView().getControl("paymenttype");
            paymenttypeCbo.setComboItems(comboItem);
            // Defaults are written only if paymenttype was empty, in init mode to avoid the
            // payer-clearing cascade. paymentbasetype receives "" for other and the entity key,
            // such as bd_customer, otherwise.
            if (EmptyUtil.isEmpty(payment)) {
                getModel().beginInit();
                getModel().setValue("paymenttype", paymenttype);
                getModel().setValue("paymentbasetype", StringUtils.equals("other", paymenttype) ? "" : paymenttype);
                getModel().endInit();
            }
        } else {
            getView().setVisible(Boolean.FALSE, "inneraccount");
            getView().setVisible(Boolean.FALSE, "inneraccountname");
            getView().setVisible(Boolean.FALSE, "e_corebillnoinput");
        }

        // For base-data payer types, paymentbasetype mirrors paymenttype and recpayer (an id) is
        // copied into recbasepayer, whose name becomes the display text recviewpayer. For other or
        // empty types, recpayer is plain text and is shown directly.
        if (EmptyUtil.isNotEmpty(payment) && !StringUtils.equals(payment, "other")) {
            iDataModel.setValue("paymentbasetype", payment);  //[收款单位类型=>付款单位类型]
            iDataModel.setValue("recbasepayer", iDataModel.getValue("recpayer"));
            Object recbasepayerDy = getModel().getValue("recbasepayer");

            if (EmptyUtil.isEmpty(recbasepayerDy)) {
                getModel().setValue("recviewpayer", null);
            } else {
                getModel().setValue("recviewpayer", ((DynamicObject) recbasepayerDy).getString("name"));
            }
        } else {
            iDataModel.setValue("recviewpayer", iDataModel.getValue("recpayer"));
        }
        // Notice totals are refreshed before the core-bill combo is rebuilt. ispartreceivable
        // stays true when no receive type is set, so the settled core-bill list is offered by
        // default.
        refreshNoticeBillInfo();
        rebuildCoreBillType(ispartreceivable);
        getView().setVisible(Boolean.FALSE, "recviewpayer");//隐藏往来单位名称
        changeCaption();

        //合并认领时填充合并明细，否则隐藏合并明细
        Object sourceid = getModel().getValue("sourceid");
        // sourceid points to the notice bill. When that notice is in the merged state,
        // getDataToEntry lists its child notices in the detail grids; otherwise both merge grids
        // are hidden.
        if (sourceid != null && !"".equals(sourceid)) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(sourceid, "cas_claimcenterbill");
            String mergestatus = dynamicObject.getString("mergestatus");
            if (MergeStatusEnum.ALMARGE.getValue().equals(mergestatus)) {
                getDataToEntry();
            } else {
                getView().setVisible(false, "detailentry", "ticketdetail");
            }
        }
        // Every programmatic write above would otherwise leave the bill marked as changed right
        // after opening.
        getView().getModel().setDataChanged(false);
        //付款认领时修改结果面板标题
        BigDecimal payAmount = (BigDecimal) getModel().getValue("payamount");
        // A nonzero payamount means a payment claim, so the result panel is retitled from its
        // receipt wording.
        if (payAmount.compareTo(BigDecimal.ZERO) != 0){
            Map<String, Object> props = new HashMap<>(1);
            props.put("text", new LocaleString(ResManager.loadKDString("付款认领结果", "ClaimAppealEditPlugin_0", "fi-cas-formplugin", new Object[0])));
            getView().updateControlMetadata("contentpanel", props);
        }
        DynamicObjectCollection detailentryentity= getModel().getEntryEntity("detailentryentity");
        // Detail rows are grouped by counterparty name. More than one group means the merged
        // notice combines several counterparties, so no single payer applies.
        Map<String, List<DynamicObject>> oppUnitMap = detailentryentity.stream().collect(Collectors.groupingBy(c -> c.getString("e_oppunit")));
        Boolean noTips = true;
        //从合并认领拿到数据判断是否显示提示信息
        if (null!= getView().getFormShowParameter().getCustomParams().get("showTips")){
            noTips= false;
        }
        boolean addnew = getView().getFormShowParameter().getStatus().toString().equals("ADDNEW");
        // Payer and payee fields are wiped only for a new bill with several counterparties, no
        // audited claim to copy from, and no redirect tip. The user then has to choose the payer
        // explicitly.
        if (addnew && oppUnitMap.size()>1 && isRecpayer && noTips){
            getModel().setValue("recbasepayer",null);
            getModel().setValue("recviewpayer",null);
            getModel().setValue("recpayer",null);
            getModel().setValue("recpayee",null);
            getModel().setValue("recbasepayee",null);
            getModel().setValue("recviewpayer",null);
        }
    }

    /**
     * 核心单据重新构建
     *
     * @param ispartreceivable
     */
    private void rebuildCoreBillType(boolean ispartreceivable) {
        // The core-bill-type combo is filled from the claim bill metadata. Customer-dimension
        // types use the settlecorebilltype combo property and others use unsettlecorebilltype. If
        // the property or its items are missing, the row combo gets an empty list.
        List<ComboItem> coreComboItem = new ArrayList<>();
        //获取cas_claimbill单据信息 不同的字段
        ComboProp property = (ComboProp) EntityMetadataCache.getDataEntityType("cas_claimbill").getProperty(ispartreceivable ? "settlecorebilltype" : "unsettlecorebilltype");
        if (EmptyUtil.isNoEmpty(property)) {
            List<ValueMapItem> comboItems = property.getComboItems();
            if (EmptyUtil.isNoEmpty(comboItems)) {
                ComboItem comboItem = null;
                for (ValueMapItem valueMapItem : comboItems) {
                    comboItem = new ComboItem(valueMapItem.getName(), valueMapItem.getValue());
                    coreComboItem.add(comboItem);
                }
            }
        }
        ComboEdit coreCbo = (ComboEdit) getView().getControl("e_corebilltype");
        coreCbo.setComboItems(coreComboItem);
    }

    /**
     * Copies claim status and claimed and unclaimed amounts from the notice whose billno equals
     * this claim number, taking the first match. Each entry row's e_fee cell is editable only
     * while the notice has not added fees (isaddfee false). Nothing changes when no notice is
     * found.
     */
    private void refreshNoticeBillInfo() {
        IDataModel iDataModel = getModel();
        String claimNo = (String) iDataModel.getValue("claimno");
        QFilter claimNoQ = new QFilter("billno", "=", claimNo);
        String field = "claimstatus,claimedamount,unclaimamount,isaddfee";
        DynamicObjectCollection colls = QueryServiceHelper.query("cas_claimcenterbill", field, new QFilter[]{claimNoQ});
        if (!EmptyUtil.isEmpty(colls)) {
            iDataModel.setValue("claimstatus", colls.get(0).get("claimstatus"));
            iDataModel.setValue("claimedamount", colls.get(0).get("claimedamount"));
            iDataModel.setValue("unclaimamount", colls.get(0).get("unclaimamount"));
            getView().updateView("claimstatus");
            //通知单未追加服务费时,服务费用(e_fee)列可编辑
            Boolean feeEnable = !colls.get(0).getBoolean("isaddfee");
            if (!EmptyUtil.isEmpty(getModel().getEntryEntity("entryentity"))) {// 交易明细
                int entryRowCount = getModel().getEntryRowCount("entryentity");
                for (int i = 0; i < entryRowCount; i++) {
                    getView().setEnable(feeEnable, i, "e_fee");
                }
            }
        }
    }

    /**
     * Runs after the form is painted. It collapses the approval panel, shows one-time tips, hides
     * actions in view-only mode, and caches the original transaction number. It also picks header
     * or per-row counterparty display, then applies column editability and recomputes the claim
     * amount.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject claim = getModel().getDataEntity();
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object showConer = customParams.get("showConer");
        List<IApprovalRecordGroup> workflowlist = WorkflowServiceHelper.getAllApprovalRecord(claim.getPkValue().toString());
        // The right-hand approval panel is hidden and collapsed unless the bill has workflow
        // records and the caller passed showConer.
        if (CollectionUtils.isEmpty(workflowlist) || CasHelper.isEmpty(showConer)) {
            SplitContainer control = (SplitContainer) getControl("splitcontainerap");
            control.hidePanel(SplitDirection.right, true);// 隐藏右侧面板
            control.setCollapse("splitpanelap1", true);// 收缩面板
        }
        // The firstTip page cache entry makes the reject reason, redirect tip and merge notice
        // show only once per page, not on every rebind.
        if(EmptyUtil.isEmpty(getPageCache().get("firstTip"))){
            Object rejectreason = getModel().getValue("rejectreason");
            if (rejectreason != null && !"".equals(String.valueOf(rejectreason))) {
                String msg = String.format(ResManager.loadKDString("认领单驳回原因:%s", "ClaimHandleEditPlugin_1", "fi-cas-formplugin", new Object[0]), rejectreason);
                getView()
                        .showMessage(msg);
            }

            Object showTips = getView().getFormShowParameter().getCustomParam("showTips");

            if (showTips != null) {
                getView()
                        .showTipNotification((String) showTips);
            }
            Boolean isnoticemerge = (Boolean) getModel().getValue("isnoticemerge");
            String billStatus = (String) getModel().getValue("billstatus");
            // A merge tip is shown only for bills whose status is not C. The creator of the notice
            // is shown as the merger, and the name stays blank when the notice or its creator is
            // missing.
            if (isnoticemerge && !StringUtils.equals("C", billStatus)) {//未审核的通知认领单，如果通知单被合并则提示
                //查询通知单Id, 发起人
                String claimNo = (String) getModel().getValue("claimno");
                QFilter claimNoQ = new QFilter("billno", "=", claimNo);
                DynamicObject[] colls = BusinessDataServiceHelper.load("cas_claimcenterbill", "id,creator", new QFilter[]{claimNoQ});
                String userName = "";
                if (EmptyUtil.isNoEmpty(colls) && EmptyUtil.isNoEmpty(colls[0].getDynamicObject("creator"))) {
                    userName = colls[0].getDynamicObject("creator").getString("name");
                }
                getView().showTipNotification(
                        String.format(ResManager.loadKDString("该认领单所属的通知单已被合并人%1$s合并成编号%2$s的认领通知单。",
                                "ClaimHandleEditPlugin_15",
                                "fi-cas-formplugin",
                                new Object[0]),
                                userName, claimNo), 8000);
            }
            getPageCache().put("firstTip", "yes");
        }
        // When opened with onlyView, the unsubmit-audit and change actions are hidden.
        Object onlyView = getView().getFormShowParameter().getCustomParam("onlyView");
        if (onlyView != null) {
            getView().setVisible(Boolean.FALSE, "unsubmitaudit", "change");

        }
        setEntryAmountCaption();
        // The first bound transaction number is cached once. The tradedetailno branch of
        // propertyChanged restores it whenever the field is edited, so the value is effectively
        // read-only.
        if (getView().getPageCache().get("tradedetailno") == null){
            getView().getPageCache().put("tradedetailno",(String)getModel().getValue("tradedetailno"));
        }
        DynamicObjectCollection detailentryentity= getModel().getEntryEntity("detailentryentity");
        Map<String, List<DynamicObject>> oppUnitMap = detailentryentity.stream().collect(Collectors.groupingBy(c -> c.getString("e_oppunit")));
        // With several counterparties the header oppunit field is hidden and the per-row e_oppunit
        // column is shown; with one or none it is the other way round.
        if (oppUnitMap.size() > 1 ){
            getView().setVisible(Boolean.FALSE, "oppunit");
            getView().setVisible(Boolean.TRUE, "e_oppunit");
        }else {
            getView().setVisible(Boolean.TRUE, "oppunit");
            getView().setVisible(Boolean.FALSE, "e_oppunit");
        }
        // Editability of the receipt and payment amount columns is applied before the claim amount
        // is recomputed from the receipt rows.
        this.controlRecAmt();
        this.controlPayAmt();
        calculateRecAmt();
    }

    /**
     * Intercepts three operations. entryimport opens the import dialog, with its result handled in
     * closedCallBack under the same action id. adjust and change ask CommonOperationHandler
     * whether they may proceed. On refusal the operation is cancelled, and a newer claim bill is
     * opened in a new tab when the handler returns recentDateId.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("entryimport".equals(operateKey)) {
            // The dialog receives the current payer type and the target form and entry keys, and
            // is shown modally.
            FormShowParameter showForm = new FormShowParameter();
            Object payeetype = getModel().getValue("paymenttype");
            showForm.setFormId("cas_entryimport");
            showForm.getOpenStyle().setShowType(ShowType.Modal);
            String billFormId = getModel().getDataEntityType().getName();
            logger.info("billFormId: " + billFormId);
            Map<String, Object> params = new HashMap<>();
            params.put("payeetype", payeetype);
            params.put("BillFormId", billFormId);
            params.put("BillEntryId", "entryentity");
            showForm.setCustomParams(params);
            showForm.setCloseCallBack(new CloseCallBack(this, "cas_entryimport"));
            getView().showForm(showForm);
        } else if (StringUtils.equals(operateKey, "adjust")) {
            // If adjusting is refused and recentDateId is returned, that claim opens with the
            // refusal message passed as showTips, which the opened form shows once and uses to
            // keep its payer fields. Without an id only the message is shown.
            Object pkValue = getModel().getValue("id");
            InvokeResult ret = CommonOperationHandler.beforeAdjust(pkValue);
            if (!ret.isSuccess()) {
                if (ret.get("recentDateId") != null) {
                    BillShowParameter showParameter = new BillShowParameter();
                    showParameter.setFormId("cas_claimbill");
                    showParameter.setPkId(ret.get("recentDateId"));
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setCustomParam("showTips", ret.getMsg());
                    getView().showForm(showParameter);
                    args.setCancel(true);
                } else {
                    getView().showTipNotification(ret.getMsg());
                    args.setCancel(true);
                }
            }
        } else if (StringUtils.equals(operateKey, "change")) {//变更
            // A change on a bill without a primary key is cancelled, but the pre-check still runs
            // with that empty key.
            Object pkValue = getModel().getDataEntity().getPkValue();
            if (CasHelper.isEmpty(pkValue)) {
                args.setCancel(true);
            }
            InvokeResult ret = CommonOperationHandler.beforeChangeClaimBill(getModel().getDataEntity().getPkValue());
            if (!ret.isSuccess()) {
                if (ret.get("recentDateId") != null) {
                    BillShowParameter showParameter = new BillShowParameter();
                    showParameter.setFormId("cas_claimbill");
                    showParameter.setPkId(ret.get("recentDateId"));
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setCustomParam("showTips", ret.getMsg());
                    getView().showForm(showParameter);
                } else {
                    getView().showTipNotification(ret.getMsg());
                }
                args.setCancel(true);
            }
        }
    }

    /**
     * Re-applies amount-column editability for the grid that received rows. For receipt claims
     * (payamount zero) it also gives each new row a settlement org and fund flow item, copied from
     * the row above or falling back to a derived default.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        EntryProp entryProp = (EntryProp) e.getEntryProp();
        String entryName = entryProp.getName();
        if ("entryentity".equals(entryName)) {
            this.controlRecAmt();
        } else if ("payentity".equals(entryName)) {
            this.controlPayAmt();
        }
        BigDecimal payAmount = (BigDecimal) getModel().getValue("payamount");
        if (payAmount.compareTo(BigDecimal.ZERO) == 0) { //认领
            IDataModel iDataModel = getModel();
            //收款组织
            DynamicObject recOrg = (DynamicObject)iDataModel.getValue("org");
            //结算组织,收款组织启用结账,则为收款组织
            DynamicObject settOrg = null;
            // Default settlement org: the receiving org if its fisaccounting flag is set, replaced
            // by the bank account's opening org when that org's flag is set. If neither flag is
            // set, settOrg stays null.
            if(EmptyUtil.isNoEmpty(recOrg)) {
                DynamicObject centerOrg =
                        BusinessDataServiceHelper.loadSingle(recOrg.getPkValue(), recOrg.getDynamicObjectType().getName(), "fisaccounting");
                if(EmptyUtil.isNoEmpty(centerOrg)) {
                    if(centerOrg.getBoolean("fisaccounting")) {
                        settOrg = recOrg;
                    }
                }
                DynamicObject recAccount = (DynamicObject)iDataModel.getValue("accountbank");
                if(recAccount != null) {
                    DynamicObject openOrg = recAccount.getDynamicObject("openorg");
                    DynamicObject openOrgObj = BusinessDataServiceHelper.loadSingle(openOrg.getPkValue(), openOrg.getDynamicObjectType().getName(), "fisaccounting");
                    if(!EmptyUtil.isEmpty(openOrgObj)) {
                        if (openOrgObj.getBoolean("fisaccounting")) {
                            settOrg = openOrg;
                        }
                    }
                }
            }
            RowDataEntity[] rowDatas = e.getRowDataEntities();
            if (!EmptyUtil.isEmpty(rowDatas)) {
                for (int j = 0; j < rowDatas.length; j++){
                    // The values come from the row above the inserted one. Example: a row inserted
                    // at index 3 copies from row 2. Index 0 reads itself, which is normally empty,
                    // so it falls back to settOrg.
                    int insertIndex = rowDatas[j].getRowIndex();

                    DynamicObject settleorg = (DynamicObject) iDataModel.getValue("e_settleorg", insertIndex>0?insertIndex-1:insertIndex);
                    if (EmptyUtil.isEmpty(settleorg)) {
                        settleorg = settOrg;
                    }
                    iDataModel.setValue("e_settleorg", settleorg, insertIndex); // 默认取上一行的结算组织
                    //资金流向项
                    DynamicObject fundflowitem = (DynamicObject) iDataModel.getValue("e_fundflowitem", insertIndex>0?insertIndex-1:insertIndex);
                    iDataModel.setValue("e_fundflowitem", fundflowitem, insertIndex);
                }
                // Refreshing the notice info also re-applies the e_fee enable state, which is set
                // per row and so would not cover the new rows.
                refreshNoticeBillInfo();
            }
        }
    }


    /**
     * 分录绑定数据后控制金额列是否可编辑
     *
     * @param e
     */
    public void entryGridBindData(EntryGridBindDataEvent e) {
        // Column enable states are set per row index, so they are re-applied whenever either grid
        // rebinds its data.
        this.controlRecAmt();
        this.controlPayAmt();
    }

    /**
     * Deleting receipt rows only re-applies editability. Deleting payment rows recomputes the
     * payment amounts and the claim total, because the removed row's amount must leave
     * claimamount.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        if (StringUtils.equals(e.getEntryProp().getName(), "entryentity")) {
            this.controlRecAmt();
        } else if (StringUtils.equals(e.getEntryProp().getName(), "payentity")) {
            this.calculatePayAmt();
        }
    }

    /**
     * Dispatches on the changed property and reads only the first entry of the change set. After
     * the branch, one shared step re-syncs paymentbasetype, recbasepayer and recviewpayer for the
     * four payer-related properties. The early return in the recpaytype branch skips that step.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty iDataEntityProperty = e.getProperty();
        String propertyName = iDataEntityProperty.getName();
        if (StringUtils.equals(propertyName, "recpaytype")) { //[收款类型, 收款单位类型]
            Object newValueObj = e.getChangeSet()[0].getNewValue();
            Object oldValueObj = e.getChangeSet()[0].getOldValue();
            DynamicObject recpaytype = (DynamicObject) newValueObj;
            DynamicObject oldRecpaytype = (DynamicObject) oldValueObj;
            // The inner account fields follow the same rule as in beforeBindData. When they do not
            // apply, the inner account value is also cleared so a hidden value is not saved.
            if(recpaytype != null) {
                String biztype = recpaytype.getString("biztype");//业务类型
                DynamicObject org = (DynamicObject) getModel().getValue("org"); //收款组织
                QFilter typeFilter = new QFilter("finorgtype.type", "=", "1"); //单法人独立核算
                QFilter orgFilter = new QFilter("org.id", "=", org.getPkValue());
                DynamicObject[] bdFinorginfo = BusinessDataServiceHelper.load("bd_finorginfo", "id", new QFilter[]{typeFilter.and(orgFilter)});
                if (PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue().equals(biztype)
                        && bdFinorginfo.length > 0) { //资金归集跟组织
                    getView().setVisible(Boolean.TRUE, "inneraccount");
                    getView().setVisible(Boolean.TRUE, "inneraccountname");
                } else {
                    getView().setVisible(Boolean.FALSE, "inneraccount");
                    getView().setVisible(Boolean.FALSE, "inneraccountname");
                    getModel().setValue("inneraccount", null);
                }
            }else {
                getView().setVisible(Boolean.FALSE, "inneraccount");
                getView().setVisible(Boolean.FALSE, "inneraccountname");
                getModel().setValue("inneraccount", null);
            }
            // If both old and new receive types have the same ispartreceivable flag, the
            // payer-type combo, row columns and core-bill links are still valid, so the handler
            // stops here.
            if (recpaytype != null && oldRecpaytype != null) {
                if (recpaytype.getBoolean("ispartreceivable") == oldRecpaytype.getBoolean("ispartreceivable")) {
                    return;
                }
            }
            List<ComboItem> comboItem = new ArrayList<>();
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.CUSTOMER.getName()), ClaimPaymentTypeEnum.CUSTOMER.getValue()));
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.SUPPLIER.getName()), ClaimPaymentTypeEnum.SUPPLIER.getValue()));
            comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.USER.getName()), ClaimPaymentTypeEnum.USER.getValue()));
            String paymenttype = "";
            // An empty new receive type skips the combo and row rebuild; paymenttype stays "" for
            // the reset below.
            if (!EmptyUtil.isEmpty(newValueObj)) {
                boolean ispartreceivable = true;
                // Switching to a non-customer type adds org and other to the payer types and hides
                // and clears the customer-only row columns, including e_corebilltype. The
                // free-text core bill number column is shown in place of the picker columns.
                if (!recpaytype.getBoolean("ispartreceivable")) {
                    ispartreceivable = false;
                    comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.ORG.getName()), ClaimPaymentTypeEnum.ORG.getValue()));
                    comboItem.add(new ComboItem(new LocaleString(ClaimPaymentTypeEnum.OTHER.getName()), ClaimPaymentTypeEnum.OTHER.getValue()));
                    ComboEdit paymenttypeCbo = (ComboEdit) getView().getControl("paymenttype");
                    paymenttypeCbo.setComboItems(comboItem);
                    getView().setVisible(false,
                            "e_settleorg", "e_corebillentryseq", "e_itemname", "e_material", "e_discountamt", "e_saleman");//切换为非客户维度时隐藏并清空相关字段
                    if(!EmptyUtil.isEmpty(getModel().getEntryEntity("entryentity"))){
                        int entryRowCount = getModel().getEntryRowCount("entryentity");
                        for(int i = 0; i < entryRowCount; i++){
                            getModel().setValue("e_corebillentryseq", null, i);
                            getModel().setValue("e_itemname", null, i);
                            getModel().setValue("e_material", null, i);
                            getModel().setValue("e_discountamt", null, i);
                            getModel().setValue("e_saleman", null, i);
                            getModel().setValue("e_corebilltype", null, i);
                        }
                    }
                    paymenttype = ClaimPaymentTypeEnum.OTHER.getValue();
                    getView().setVisible(Boolean.FALSE, "e_corebillno");
                    getView().setVisible(Boolean.FALSE, "shkd_e_corebillno");
                    getView().setVisible(Boolean.TRUE, "e_corebillnoinput");

                } else {
                    getView().setVisible(true, "e_settleorg", "e_corebillentryseq", "e_itemname", "e_material", "e_discountamt", "e_saleman"); //切换为客户维度时显示相关字段
                    paymenttype = ClaimPaymentTypeEnum.CUSTOMER.getValue();
                    ComboEdit paymenttypeCbo = (ComboEdit) getView().getControl("paymenttype");
                    paymenttypeCbo.setComboItems(comboItem);
                    getView().setVisible(Boolean.TRUE, "e_corebillno");
                    getView().setVisible(Boolean.TRUE, "shkd_e_corebillno");
                    getView().setVisible(Boolean.FALSE, "e_corebillnoinput");
                }
                // Any switch of receive dimension removes every row's core-bill and contract link,
                // because the allowed core-bill types differ. Rows without a settlement org get
                // the same derived default as in afterAddRow.
                if(!EmptyUtil.isEmpty(getModel().getEntryEntity("entryentity"))){
                    //收款组织
                    DynamicObject recOrg =(DynamicObject) getModel().getValue("org");
                    //结算组织,收款组织启用结账,则为收款组织
                    DynamicObject settOrg = null;
                    if (EmptyUtil.isNoEmpty(recOrg)) {
                        DynamicObject centerOrg =
                                BusinessDataServiceHelper.loadSingle(recOrg.getPkValue(), recOrg.getDynamicObjectType().getName(), "fisaccounting");
                        if (EmptyUtil.isNoEmpty(centerOrg)) {
                            if (centerOrg.getBoolean("fisaccounting")) {
                                settOrg = recOrg;
                            }
                        }
                        DynamicObject recAccount = (DynamicObject) getModel().getValue("accountbank");
                        if (recAccount != null) {
                            DynamicObject openOrg = recAccount.getDynamicObject("openorg");
                            DynamicObject openOrgObj = BusinessDataServiceHelper.loadSingle(openOrg.getPkValue(), openOrg.getDynamicObjectType().getName(), "fisaccounting");
                            if (!EmptyUtil.isEmpty(openOrgObj)) {
                                if (openOrgObj.getBoolean("fisaccounting")) {
                                    settOrg = openOrg;
                                }
                            }
                        }
                    }
                    int entryRowCount = getModel().getEntryRowCount("entryentity");
                    for(int i = 0; i < entryRowCount; i++){
                        // 核心单据类型
                        getModel().setValue("e_corebilltype", null, i);
                        getModel().setValue("e_corebillno", null, i);
                        getModel().setValue("shkd_e_corebillno", null, i);
                        getModel().setValue("e_corebillnoinput", null, i);
                        getModel().setValue("e_corebillid", null, i);
                        getModel().setValue("e_corebillentryid", null, i);
                        getModel().setValue("e_corebillentryseq", null, i);
                        getModel().setValue("conbillentity", null, i);
                        getModel().setValue("conbillnumber", null, i);
                        getModel().setValue("conbillrownum", null, i);
                        getModel().setValue("conbillid", null, i);
                        getModel().setValue("conbillentryid", null, i);
                        if (EmptyUtil.isNoEmpty(settOrg) && EmptyUtil.isEmpty(getModel().getValue("e_settleorg", i))) {
                            if (EmptyUtil.isNoEmpty(settOrg)) {
                                getModel().setValue("e_settleorg", settOrg, i); // 结算组织为空时取默认结算组织
                            }
                        }
                    }
                }
                rebuildCoreBillType(ispartreceivable);
            }
            // Customer and supplier appear in both combo lists, so they survive the switch. Any
            // other current payer type, such as user, is replaced by the new default. The payer is
            // cleared in init mode, and paymenttype is set normally so its own handler and the
            // shared tail still run.
            String oldpaymenttype = (String) getModel().getValue("paymenttype");
            if (!StringUtils.equals(ClaimPaymentTypeEnum.CUSTOMER.getValue(), oldpaymenttype)
                    && !StringUtils.equals(ClaimPaymentTypeEnum.SUPPLIER.getValue(), oldpaymenttype)) {
                getModel().beginInit();
                getModel().setValue("recpayer", "");
                getModel().setValue("recbasepayer", "");
                getModel().setValue("paymentbasetype", StringUtils.equals("other", paymenttype) ? "" : paymenttype);
                getModel().endInit();
                getModel().setValue("paymenttype", paymenttype);
                getView().updateView("recpayer");
                getView().updateView("recbasepayer");
                getView().updateView("paymenttype");
                getView().updateView("paymentbasetype");
            }
        } else if (StringUtils.equals(propertyName, "e_receivableamt")
                || StringUtils.equals(propertyName, "e_discountamt")
                || StringUtils.equals(propertyName, "e_fee")
                || StringUtils.equals(propertyName, "e_actamt")) {
            // Amount edits recompute row amounts and the claim total. For change bills whose
            // notice added fees, editing a receivable amount first spreads the source claim's
            // total fee over the rows.
            DynamicObjectCollection entryDyColl = getModel().getEntryEntity("entryentity");
            String claimtype = (String) getModel().getValue("claimtype");
            boolean isChangeClaim = StringUtils.equals(claimtype, ClaimTypeEnum.CHANGE.getValue());
            if (isChangeClaim) {
                if (StringUtils.equals(propertyName, "e_receivableamt")) {
                    String claimNo = (String) getModel().getValue("claimno");
                    QFilter claimNoQ = new QFilter("billno", "=", claimNo);
                    DynamicObjectCollection colls=QueryServiceHelper.query("cas_claimcenterbill", "isaddfee", new QFilter[]{claimNoQ});
                    if (EmptyUtil.isNoEmpty(colls) && colls.get(0).getBoolean("isaddfee")) {
                        Long sourceclaimid = (Long) getModel().getValue("sourceclaimid");
                        DynamicObject[] sourceclaims = BusinessDataServiceHelper.load("cas_claimbill",
                                "entryentity.e_receivableamt,entryentity.e_fee", new QFilter[]{new QFilter("id", "=", sourceclaimid)});
                        if (EmptyUtil.isNoEmpty(sourceclaims)) {
                            DynamicObject sourceclaim = sourceclaims[0];
                            DynamicObjectCollection entrys = sourceclaim.getDynamicObjectCollection("entryentity");
                            BigDecimal oldsumrec = entryDyColl.stream().map(dy -> dy.getBigDecimal("e_receivableamt"))
                                    .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                            BigDecimal oldsumfee = entrys.stream().map(dy -> dy.getBigDecimal("e_fee"))
                                    .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                            BigDecimal totalfee = BigDecimal.ZERO;
                            int amtprecision = ((DynamicObject) getModel().getValue("currency")).getInt("amtprecision");
                            // Each row gets receivable times total fee divided by total
                            // receivable, rounded down to the currency's precision; the last row
                            // takes the remainder. Example: fee 10.00 over rows 1, 1, 1 gives
                            // 3.33, 3.33 and 10.00 − 6.66 = 3.34. Nothing is spread when either
                            // sum is zero.
                            if (oldsumrec.compareTo(BigDecimal.ZERO) != 0 && oldsumfee.compareTo(BigDecimal.ZERO) != 0) {
                                for (int i = 0; i < entryDyColl.size(); i++) {
                                    BigDecimal tempfee = entryDyColl.get(i).getBigDecimal("e_receivableamt").multiply(oldsumfee).divide(oldsumrec, amtprecision, RoundingMode.DOWN);
                                    if (i == entryDyColl.size() - 1) {
                                        tempfee = oldsumfee.subtract(totalfee);
                                    } else {
                                        totalfee = totalfee.add(tempfee);
                                    }
                                    // Each fee is written in init mode so the e_fee branch does
                                    // not re-enter this handler, then the cell is refreshed
                                    // explicitly.
                                    getModel().beginInit();
                                    getModel().setValue("e_fee", tempfee, i);
                                    getModel().endInit();
                                    getView().updateView("e_fee", i);
                                }
                            }
                        }
                    }
                }
            }
            this.calculateRecAmt();
        } else if (StringUtils.equals(propertyName, "e_corebilltype")) {
            // A new core bill type invalidates the row's bill number, ids, entry sequence and
            // contract link, so they are cleared for the current row.
            int entryInd = getModel().getEntryCurrentRowIndex("entryentity");
            //当核心单据类型发生变化,清空核心单据编号、行号及合同信息
            getModel().setValue("e_corebillno", null, entryInd);
            getModel().setValue("shkd_e_corebillno", null, entryInd);
            getModel().setValue("e_corebillnoinput", null, entryInd);
            getModel().setValue("e_corebillid", null, entryInd);
            getModel().setValue("e_corebillentryid", null, entryInd);
            getModel().setValue("e_corebillentryseq", null, entryInd);
            getModel().setValue("conbillentity", null, entryInd);
            getModel().setValue("conbillnumber", null, entryInd);
            getModel().setValue("conbillrownum", null, entryInd);
            getModel().setValue("conbillid", null, entryInd);
            getModel().setValue("conbillentryid", null, entryInd);
            Object coreBillType = getModel().getValue("e_corebilltype", entryInd);
            // For the receivable type, the claim dimension and pre-occupation flag come from the
            // first entry of the first cas_claimcontrol record, loaded with no filter. Other types
            // clear the dimension and switch control off.
            if ("ar_finarbill".equals(coreBillType)) {
                DynamicObject[] claimControls = BusinessDataServiceHelper.load("cas_claimcontrol", "id,entry.claimdimension,entry.claimcomtrol", new QFilter[0]);
                if (CasHelper.isNotEmpty(claimControls) && claimControls.length > 0) {
                    DynamicObject claimControl = claimControls[0];
                    DynamicObject entry = claimControl.getDynamicObjectCollection("entry").get(0);
                    String claimDimension = entry.getString("claimdimension");//认领维度
                    Boolean comTrolBool = entry.getBoolean("claimcomtrol");//认领预占控制

                    getModel().setValue("claimdimension",claimDimension,entryInd);
                    getModel().setValue("claimcomtrol",comTrolBool,entryInd);
                }
            }else{
                getModel().setValue("claimdimension",null,entryInd);
                getModel().setValue("claimcomtrol",false,entryInd);
            }
        } else if (StringUtils.equals(propertyName, "paymenttype")) {
            // Both branches clear the payer, because an id or text chosen under one type does not
            // fit another. paymentbasetype becomes "" for other and the type value itself
            // otherwise.
            Object newValueObj = e.getChangeSet()[0].getNewValue();
            String newValue = newValueObj == null ? null : newValueObj.toString();
            if ("other".equals(newValue)) {
                getModel().setValue("recpayer", "");
                getModel().setValue("recbasepayer", "");
                getModel().setValue("paymentbasetype", "");
            } else {
                getModel().setValue("recpayer", "");
                getModel().setValue("recbasepayer", "");
                getModel().setValue("paymentbasetype", newValue);
            }
        } else if (StringUtils.equals(propertyName, "recbasepayer")) {
            // Picking a base-data payer stores its id in recpayer, and clearing it sets recpayer
            // to "". The shared tail below then rebuilds the display name.
            Object newValueObj = getModel().getValue("recbasepayer");
            if (newValueObj != null) {
                getModel().setValue("recpayer", ((DynamicObject) newValueObj).getPkValue());
            } else {
                getModel().setValue("recpayer", "");
            }
        } else if (StringUtils.equals(propertyName, "e_corebillno") || StringUtils.equals(propertyName, "shkd_e_corebillno")) {
            // Validates a typed or selected core bill number. It needs a core bill type, skips
            // checking for types not in ClaimCoreBillTypeEnum, needs a settlement org, and then
            // requires a bill of that type matching billno and getCoreBillFilter. A failed check
            // clears the number in init mode and shows a tip.
            Object newValueObj = e.getChangeSet()[0].getNewValue();
            if (EmptyUtil.isNoEmpty(newValueObj)) {
                int entryInd = e.getChangeSet()[0].getRowIndex();
                Object coreBillTypeObj = getModel().getValue("e_corebilltype", entryInd);
                if (!EmptyUtil.isNoEmpty(coreBillTypeObj)) {
                    getModel().beginInit();
                    getModel().setValue("e_corebillno", null, entryInd);
                    getModel().setValue("shkd_e_corebillno", null, entryInd);
                    getModel().endInit();
                    getView().showTipNotification(ResManager.loadKDString("请先指定核心单据类型",
                            "ClaimHandleEditPlugin_2",
                            "fi-cas-formplugin",
                            new Object[0]));
                    return;
                }
                String coreBillType = (String) coreBillTypeObj;
                if (!EmptyUtil.isNoEmpty(ClaimCoreBillTypeEnum.getName(coreBillType))) {//非预置的核心单据类型不校验
                    return;
                }
                String corebillno = (String) newValueObj;
                DynamicObject settleorg = (DynamicObject) getModel().getValue("e_settleorg", entryInd);
                if (EmptyUtil.isEmpty(settleorg)) {
                    getView().showTipNotification(ResManager.loadKDString("请先指定结算组织",
                            "ClaimHandleEditPlugin_3",
                            "fi-cas-formplugin",
                            new Object[0]));
                    return;
                }
                QFilter billNoFilter = new QFilter("billno", "=", corebillno);
                DynamicObject currency = (DynamicObject) getModel().getValue("currency");
                List<QFilter> coreBillFilters = getCoreBillFilter(coreBillType, settleorg, currency);
                coreBillFilters.add(billNoFilter);
                DynamicObject[] coreBillColl = BusinessDataServiceHelper.load(coreBillType, "id", coreBillFilters.toArray(new QFilter[]{}));
                if (!EmptyUtil.isNoEmpty(coreBillColl)) {
                    getModel().beginInit();
                    getModel().setValue("e_corebillno", null, entryInd);
                    getModel().setValue("shkd_e_corebillno", null, entryInd);
                    getModel().endInit();
                    getView().showTipNotification(ResManager.loadKDString("对应核心单据类型不存在此核心单据编号",
                            "ClaimHandleEditPlugin_4",
                            "fi-cas-formplugin",
                            new Object[0]));
                    return;
                }
                // isSelectCoreBillNo is set by closedCallBack and never reset in this plugin.
                // Before any list selection, a typed sales order or contract number fetches its
                // contract link from the first entry. After one selection, only the bill id is
                // stored.
                Object isSelectCoreBillNo = getView().getFormShowParameter().getCustomParam("isSelectCoreBillNo");
                if (!"true".equals(isSelectCoreBillNo)) {
                    //手工录入单据编号时按编号查询合同信息
                    if (ClaimCoreBillTypeEnum.SALORDER.getValue().equals(coreBillType)
                            || ClaimCoreBillTypeEnum.SALCONTRACT.getValue().equals(coreBillType)) {
                        boolean isSalOrder = ClaimCoreBillTypeEnum.SALORDER.getValue().equals(coreBillType);
                        List<String> conGroupFields = isSalOrder ?  Arrays.asList("billentry.conbillnumber", "billentry.conbillrownum", "billentry.conbillid", "billentry.conbillentryid")
                                :  Arrays.asList("id", "billno", "billentry.lineno","billentry.id");
                        QFilter filter = new QFilter("id", "=", coreBillColl[0].getLong("id"));
                        // Sales orders are matched on entry seq 1 as a number; contracts on entry
                        // lineno "1" as text. In both cases the contract entity is
                        // conm_salcontract and the row number stays blank.
                        filter.and(new QFilter(isSalOrder ? "billentry.seq" : "billentry.lineno", "=", isSalOrder ? 1 : "1"));
                        DynamicObject queryInfo = QueryServiceHelper.queryOne(coreBillType, String.join(",", conGroupFields),new QFilter[]{filter});
                        getModel().setValue("conbillentity", "conm_salcontract", entryInd);
                        getModel().setValue("conbillnumber",  isSalOrder ? queryInfo.getString("billentry.conbillnumber") : queryInfo.getString("billno"), entryInd);
                        getModel().setValue("conbillrownum", "", entryInd);
                        getModel().setValue("conbillid", isSalOrder ? queryInfo.getLong("billentry.conbillid") : queryInfo.getLong("id"), entryInd);
                    }
                } else {
                    getModel().setValue("e_corebillid", coreBillColl[0].getLong("id"), entryInd);
                }
            }
        } else if (StringUtils.equals(propertyName, "tradedetailno")) {
            // Any new transaction number that differs from the cached original is overwritten with
            // the original. Example: typing X over the cached Y sets Y back.
            ChangeData[] changeSet = e.getChangeSet();
            String newValue = String.valueOf(changeSet[0].getNewValue());
            if (!getView().getPageCache().get("tradedetailno").equals(newValue)){
                getModel().setValue("tradedetailno",getView().getPageCache().get("tradedetailno"));
            }
        } else if("recbasepayee".equals(propertyName)) {
            // A picked payee fills the text payee with its name. Clearing it leaves the text
            // unchanged.
            Object newValueObj = getModel().getValue("recbasepayee");
            if(!EmptyUtil.isEmpty(newValueObj)) {
                getModel().setValue("recpayee", ((DynamicObject)newValueObj).getString("name"));
            }
        } else if(StringUtils.equals(propertyName, "payeetype")) {
            // Mirrors the payer-type rule for the payee side. The payee is cleared, and
            // recbasetype becomes "" for other and the type value otherwise.
            Object newValueObj = e.getChangeSet()[0].getNewValue();
            String newValue = newValueObj == null ? null : newValueObj.toString();
            if ("other".equals(newValue)) {
                getModel().setValue("recpayee", "");
                getModel().setValue("recbasepayee", "");
                getModel().setValue("recbasetype", "");
            } else {
                getModel().setValue("recpayee", "");
                getModel().setValue("recbasepayee", "");
                getModel().setValue("recbasetype", newValue);
            }
        } else if (StringUtils.equals(propertyName, "paytype")){
            // The payment grid is emptied when ispartpayment flips in either direction between two
            // non-null pay types. Rows built for one kind of payment do not fit the other.
            DynamicObject newPaytype =(DynamicObject) e.getChangeSet()[0].getNewValue();
            DynamicObject oldPaytype = (DynamicObject)e.getChangeSet()[0].getOldValue();
            if(null !=newPaytype && null !=oldPaytype ){
                if(newPaytype.getBoolean("ispartpayment") && !oldPaytype.getBoolean("ispartpayment")){
                    getModel().deleteEntryData("payentity");
                }
                if(!newPaytype.getBoolean("ispartpayment") && oldPaytype.getBoolean("ispartpayment")){
                    getModel().deleteEntryData("payentity");
                }
            }
            setEntryAmountCaption();
            DynamicObject paytype = (DynamicObject) this.getModel().getValue("paytype");
            ComboEdit payeetypeCom = (ComboEdit) this.getView().getControl("payeetype");

            List<ComboItem> comboItem = new ArrayList<>();
            // Pay types with ispartpayment limit payee types to supplier, customer and employee;
            // otherwise every AsstActTypeEnum value is offered.
            if (null != paytype && paytype.getBoolean("ispartpayment")) {
                comboItem.add(new ComboItem(new LocaleString(AsstActTypeEnum.SUPPLIER.getName()), AsstActTypeEnum.SUPPLIER.getValue()));
                comboItem.add(new ComboItem(new LocaleString(AsstActTypeEnum.CUSTOMER.getName()), AsstActTypeEnum.CUSTOMER.getValue()));
                comboItem.add(new ComboItem(new LocaleString(AsstActTypeEnum.EMPLOYEE.getName()), AsstActTypeEnum.EMPLOYEE.getValue()));
            } else {
                for (AsstActTypeEnum asstAct : AsstActTypeEnum.values()) {
                    comboItem.add(new ComboItem(new LocaleString(asstAct.getName()), asstAct.getValue()));
                }
            }
            payeetypeCom.setComboItems(comboItem);
        } else if (StringUtils.equals(propertyName, "e_payactamt") || StringUtils.equals(propertyName, "e_payableamt") || StringUtils.equals(propertyName, "e_paydiscountamt")) {
            this.calculatePayAmt();
        }
        // Shared tail: for base-data payer types it keeps paymentbasetype equal to paymenttype,
        // copies recpayer into recbasepayer and shows its name; for other it shows the text payer.
        if(StringUtils.equals(propertyName, "recpaytype")
                || StringUtils.equals(propertyName, "paymenttype")
                || StringUtils.equals(propertyName, "recbasepayer")
                || StringUtils.equals(propertyName, "recpayer")) {
            String payment = (String) getModel().getValue("paymenttype");// 收款单位类型
            if (EmptyUtil.isNotEmpty(payment) && !StringUtils.equals(payment, "other")) {
                getModel().setValue("paymentbasetype", payment);  //[收款单位类型=>付款单位类型]
                getModel().setValue("recbasepayer", getModel().getValue("recpayer"));
                Object recbasepayerDy = getModel().getValue("recbasepayer");
                if (EmptyUtil.isEmpty(recbasepayerDy)) {
                    getModel().setValue("recviewpayer", null);
                } else {
                    getModel().setValue("recviewpayer", ((DynamicObject) recbasepayerDy).getString("name"));
                }
            } else {
                getModel().setValue("recviewpayer", getModel().getValue("recpayer"));
            }
        }

    }

    /**
     * Registers click handling for the core bill number fields and the transaction number, and
     * sets up the F7 filters. It also adds hyperlink handling on the two merge grids and the
     * receipt grid, and data-bind handling on the receipt and payment grids so editability is
     * re-applied.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("shkd_e_corebillno", "e_corebillno", "e_corebillnoinput", "tradedetailno");
        initF7();
        setFinAccF7Filter();
        EntryGrid entry1 = (EntryGrid) this.getView().getControl("detailentryentity");
        EntryGrid entry2 = (EntryGrid) this.getView().getControl("ticketentryentity");
        entry1.addHyperClickListener(this);
        entry2.addHyperClickListener(this);
        EntryGrid entry = (EntryGrid) this.getView().getControl("entryentity");
        entry.addHyperClickListener(this);
        entry.addDataBindListener(this);
        ((EntryGrid) this.getView().getControl("payentity")).addDataBindListener(this);
    }

    /**
     * fillPayOrg and fillRecPayType check model values once, when listeners are registered. Later
     * changes to paymentbasetype or businesstype do not add or remove their filters.
     */
    private void initF7() {
        fillSettleOrg();
        fillRecPayType();
        fillPayOrg();
        fillRecBasePayer();
    }

    /**
     * Opening the payer picker is cancelled with a tip while no payer type is chosen.
     */
    private void fillRecBasePayer() {
        BasedataEdit recbasepayer = (BasedataEdit) getControl("recbasepayer");
        recbasepayer.addBeforeF7SelectListener(evt->{
            String paymenttype = getString("paymenttype");// 收款单位类型
            if (StringUtils.isBlank(paymenttype)) {
                evt.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请先选择付款人类型", "ClaimNoticeEditPlugin_38", "fi-cas-formplugin"));
            }
        });
    }

    /**
     * When the payer type is bos_org, the payer picker lists only orgs with enable and fisbankroll
     * both equal to "1".
     */
    private void fillPayOrg() {
        Object paymentbasetype = getModel().getValue("paymentbasetype");// 收款单位类型
        if (EmptyUtil.isNoEmpty(paymentbasetype) && StringUtils.equals("bos_org", paymentbasetype.toString())) {
            BasedataEdit orgF7 = (BasedataEdit) getControl("recbasepayer");
            orgF7.addBeforeF7SelectListener(
                    beforeF7SelectEvent -> {
                        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                        // 启用,作为银行账户的组织
                        QFilter qFilter = new QFilter("enable", "=", "1");
                        qFilter.and(new QFilter("fisbankroll", "=", "1"));
                        showParameter.getListFilterParameter().setFilter(qFilter);
                    }
            );
        }
    }

    /**
     * 收票认领中收款类型不能选择资金归集业务的收款类型
     */
    private void fillRecPayType() {
        // Only recticket claims get this filter; other business types can pick any receive type.
        String businessType = (String) getModel().getValue("businesstype");
        if ("recticket".equals(businessType)) {
            BasedataEdit recpaytypeF7 = (BasedataEdit) getControl("recpaytype");
            recpaytypeF7.addBeforeF7SelectListener(
                    beforeF7SelectEvent -> {
                        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                        QFilter qFilter = new QFilter("biztype", "!=", PayAndRecBizTypeEnum.SETTLCENTER_COLLECT.getValue());
                        showParameter.getListFilterParameter().setFilter(qFilter);
                    }
            );
        }
    }

    /**
     * The settlement org picker receives orgFuncId "10" as a custom parameter for its org list.
     */
    private void fillSettleOrg() {
        BasedataEdit settleorg = (BasedataEdit) this.getControl("e_settleorg");
        settleorg.addBeforeF7SelectListener(select -> {
            ListShowParameter showParam = (ListShowParameter) select.getFormShowParameter();
            showParam.setCustomParam("orgFuncId", "10");
        });
    }

    /**
     * The inner account picker lists accounts with acctclassify "I" that are not closed. When set,
     * it also limits them to the bill's currency and to banks of the bill's org. isclearcorefilter
     * is passed so these filters are applied with that flag set.
     */
    private void setFinAccF7Filter() {
        BasedataEdit finAcc = (BasedataEdit) this.getControl("inneraccount");
        finAcc.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            QFilter innerAccQFilter = new QFilter("acctclassify", "=", "I"); //内部账户
            innerAccQFilter.and(new QFilter("acctstatus", "!=", "closed")); //过滤销户状态
            DynamicObject currency = (DynamicObject)this.getModel().getValue("currency"); //币别
            if (currency != null) {
                innerAccQFilter.and(new QFilter("currency.fbasedataid.id","in", currency.getPkValue()));
            }
            DynamicObject org = (DynamicObject)this.getModel().getValue("org");//组织
            if (org != null) {
                innerAccQFilter.and(new QFilter("bank.org.id","=",org.getPkValue()));
            }
            ListShowParameter showPara = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            if (CasHelper.isNotEmpty(showPara)) {
                showPara.setCustomParam("isclearcorefilter", "true");
                showPara.getListFilterParameter().setFilter(innerAccQFilter);
            }
        });
    }

    /**
     * Clicking a core bill number field opens the core bill picker. Clicking the transaction
     * number opens the notice's source document read-only.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        if (StringUtils.equals("e_corebillno", key) || StringUtils.equals("e_corebillnoinput", key) || StringUtils.equals("shkd_e_corebillno", key)) {
            showCoreBillF7();
        } else if (StringUtils.equals("tradedetailno", key)){
            String businesstype = (String) getModel().getValue("businesstype");
            String billno = (String) getModel().getValue("tradedetailno");
            // recticket claims look up a receivable bill (cdm_receivablebill) by draftbillno;
            // others look up a transaction detail (bei_transdetail_cas) by billno. The lookup only
            // confirms that the number still exists.
            QFilter billnoQf = new QFilter("recticket".equals(businesstype) ? "draftbillno" : "billno", "=", billno);
            String entity = "recticket".equals(businesstype) ? "cdm_receivablebill" : "bei_transdetail_cas";
            DynamicObject[] ids = BusinessDataServiceHelper.load(entity, "id", new QFilter[]{billnoQf});
            if ("recticket".equals(businesstype)) {
                if (ids.length < 1) {
                    getView()
                            .showTipNotification(ResManager.loadKDString("此应收票据未找到,请检查该单是否被删除.", "ClaimNoticeEditPlugin_22", "fi-cas-formplugin", new Object[0]));
                    return;
                }
            } else {
                if (ids.length < 1) {
                    getView()
                            .showTipNotification(ResManager.loadKDString("此银行收付处理单未找到,请检查该单是否被删除", "ClaimNoticeEditPlugin_21", "fi-cas-formplugin", new Object[0]));
                    return;
                }
            }
            String claimNo = (String) getModel().getValue("claimno");
            QFilter claimNoQ = new QFilter("billno", "=", claimNo);
            // The opened document's id is the notice's sourceid, found by this claim number, not
            // the id from the existence check above.
            DynamicObject[] colls = BusinessDataServiceHelper.load("cas_claimcenterbill", "id,sourceid", new QFilter[]{claimNoQ});
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId(entity);
            showParameter.setPkId(colls[0].get("sourceid"));
            showParameter.setCustomParam("onlyView", "onlyView");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(showParameter);
        }
    }

    /**
     * Opens the core bill list for the current receipt row. It needs a payer and a core bill type,
     * and a settlement org for the types that filter by org. Each type gets its own status and
     * account filters, extension filters are added, and the selectable entry is set. The result
     * returns to closedCallBack under action id e_corebillno.
     */
    private void showCoreBillF7() {
        int currrow = getModel().getEntryCurrentRowIndex("entryentity");
        String corebilltype = (String) getModel().getValue("e_corebilltype", currrow);
        // 付款人用于过滤核心单据
        DynamicObject recbasepayer = getModel().getDataEntity().getDynamicObject("recbasepayer");
        if(recbasepayer == null) {
            getView().showTipNotification("请先选择付款人");
            return;
        }
        if (StringUtils.isEmpty(corebilltype)) {
            getView().showTipNotification(ResManager.loadKDString("请先指定核心单据类型",
                    "ClaimHandleEditPlugin_2",
                    "fi-cas-formplugin",
                    new Object[0]));
        } else if (!EmptyUtil.isEmpty(ClaimCoreBillTypeEnum.getName(corebilltype))) {
            DynamicObject settleorg = (DynamicObject) getModel().getValue("e_settleorg", currrow);
            if (EmptyUtil.isEmpty(settleorg) && (StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.FINARBILL.getValue())
                    || StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.SALORDER.getValue())
                    || StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.GLREIMBILL.getValue())
                    || StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.GLREIMRECBILL.getValue())
                    || StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.SALCONTRACT.getValue()))) {
                // 这些核心单据需按结算组织过滤，没有结算组织无法查询
                getView().showTipNotification(ResManager.loadKDString("请先指定结算组织",
                        "ClaimHandleEditPlugin_3",
                        "fi-cas-formplugin",
                        new Object[0]));
            } else {
                Boolean claimComtrol = (Boolean) getModel().getValue("claimcomtrol", currrow);
                String claimDimension = (String) getModel().getValue("claimdimension", currrow);
                // When claim pre-occupation control is on, the AR init settlement model must match
                // the claim dimension. Plan layout requires model "1" and detail layout requires
                // model "2". A mismatch, or no AR init record, sets isMismatch and blocks the
                // picker; otherwise the picker opens on the dimension's layout.
                if(claimComtrol && CasHelper.isNotEmpty(claimDimension)) {
                    QFilter qFilter = new QFilter("org.id", "=", settleorg.getPkValue());
                    DynamicObject[] arInit = BusinessDataServiceHelper.load("ar_init", "id,org,settlemodel", new QFilter[]{qFilter});
                    Boolean isMismatch = false;
                    if(CasHelper.isNotEmpty(arInit) && arInit.length > 0) {
                        String settleModel = arInit[0].getString("settlemodel");
                        if("ar_finarbill_planlayout".equals(claimDimension) && !"1".equals(settleModel)) {
                            isMismatch = true;
                        } else if ("ar_finarbill_detaillayout".equals(claimDimension) && !"2".equals(settleModel)) {
                            isMismatch = true;
                        }
                    } else {
                        isMismatch = true;
                    }
                    if(isMismatch) {
                        getView().showTipNotification(ResManager.loadKDString("认领维度与应收结算模型不一致，请修改认领维度或关闭认领预占控制。",
                                "ClaimHandleEditPlugin_19",
                                "fi-cas-formplugin",
                                new Object[0]));
                        return;
                    } else {
                        corebilltype = claimDimension;
                    }
                }
                // By this point, corebilltype may have been replaced by the claim dimension key,
                // so the list opens on that layout form.
                ListShowParameter lsp = (ListShowParameter) ShowFormHelper.createShowListForm(corebilltype, true, 2);
                ListFilterParameter lfp = new ListFilterParameter();
                DynamicObject currency = (DynamicObject) getModel().getValue("currency");
                List<QFilter> coreBillFilters = getCoreBillFilter(corebilltype, settleorg, currency);
                if(!coreBillFilters.isEmpty()) {
                    lfp.setQFilters(coreBillFilters);
                }
                // Ledger reimbursement and ledger receipt bills are also limited to the settlement
                // org as accounting org and to castorecamount of at least zero.
                if(StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.GLREIMBILL.getValue())
                        || StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.GLREIMRECBILL.getValue()) ) {
                    lfp.getQFilters().add(new QFilter("accountingorg", "=", settleorg.getPkValue()));
                    lfp.getQFilters().add(new QFilter("castorecamount", ">=", 0));
                }
                // Pay bills must match both the bill's bank account (payeracctbank) and the
                // counterparty account number (payeebanknum). A missing value filters on null, so
                // rows that have a value do not match.
                if (StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.PAYBILL.getValue())) {//付款单：按付款账户、收款账号过滤
                    lfp.getQFilters().add(new QFilter("billstatus", "=", "D"));
                    Object accountbankObj = getModel().getValue("accountbank");
                    if(EmptyUtil.isNoEmpty(accountbankObj)){
                        lfp.getQFilters().add(new QFilter("payeracctbank", "=", ((DynamicObject)accountbankObj).getPkValue()));
                    }else{
                        lfp.getQFilters().add(new QFilter("payeracctbank", "=", null));
                    }
                    Object payeebanknumObj = getModel().getValue("oppbanknumber");
                    if(EmptyUtil.isNoEmpty(payeebanknumObj)){
                        lfp.getQFilters().add(new QFilter("payeebanknum", "=", payeebanknumObj));
                    }else{
                        lfp.getQFilters().add(new QFilter("payeebanknum", "=", null));
                    }
                }else if(StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.GLREIMBILL.getValue())
                        || StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.GLREIMRECBILL.getValue())) {//总账报账单、总账收款单
                    lfp.getQFilters().add(new QFilter("billstatus", "=", "D"));
                }  else if(StringUtils.equals(corebilltype, ClaimCoreBillTypeEnum.REPAYMENTBILL.getValue())) {//还款单
                    lfp.getQFilters().add(new QFilter("billstatus", "=", "E"));
                } else {
                    lfp.getQFilters().add(new QFilter("billstatus", "=", "C"));
                }
                // Registered IClaimbillFilter extensions may add their own conditions to lfp
                // before it is attached to the list.
                this.setIFilters(lfp, getModel().getDataEntity());
                lsp.setCustomParam("ismergerows", Boolean.FALSE);
                lsp.setListFilterParameter(lfp);
                // 设置可选分录
                if (ClaimCoreBillTypeEnum.SALCONTRACT.getValue().equals(corebilltype)) {
                    //销售合同第三层结算明细分录
                    lfp.setSelectEntity("payentry");
                }else if (ClaimCoreBillTypeEnum.SALORDER.getValue().equals(corebilltype)){
                    lfp.setSelectEntity("recplanentry");
                }else if (ClaimCoreBillTypeEnum.FINARBILL.getValue().equals(corebilltype)) {
                    lfp.setSelectEntity("entry");
                    logger.info("添加过滤");

                    // 设置付款单位过滤
                    lfp.getQFilters().add(new QFilter("asstact.id", "=", recbasepayer.getLong("id")));
                }else if ("ar_finarbill_planlayout".equals(corebilltype)){
                    lsp.setSelectedEntity("planentity");
                }
                lsp.setCustomParam("ismergerows", Boolean.FALSE);
                lsp.setListFilterParameter(lfp);
                CloseCallBack closeCallBack = new CloseCallBack(this, "e_corebillno");
                lsp.setCloseCallBack(closeCallBack);
                this.getView().showForm(lsp);
            }
        }
    }

    /**
     * Builds the base filters for a core bill type. Types not covered below get an empty list.
     */
    private List<QFilter> getCoreBillFilter(String coreBillType, DynamicObject settleorg, DynamicObject currency) {
        List<QFilter> list = new ArrayList<>(8);
        //应收单:组织,币别, 结算状态是未结算、部分结算
        if (coreBillType.startsWith(ClaimCoreBillTypeEnum.FINARBILL.getValue())) {
            list.add(new QFilter("settlestatus", "in", new String[] {"unsettle", "partsettle"}));
            list.add(new QFilter("org", "=", settleorg.getPkValue()));
            list.add(new QFilter("currency", "=", currency.getPkValue()));
        }

        //销售订单:单据状态是已审核，付款条件是现销、赊销，变更状态![停止]，金额≠累计收款金额，销售组织，客户=付款单位
        if (StringUtils.equals(coreBillType, ClaimCoreBillTypeEnum.SALORDER.getValue())) {
            // 查询系统参数是否审核自动生成应收单
            String appId = AppMetadataCache.getAppInfo("ar").getId();
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            Boolean isAutoCreateBill = (Boolean) SystemParamServiceHelper.getAppParameter(appId,
                    "10",
                    org.getLong("id"),
                    "ar_011");
            if (isAutoCreateBill) {
                list.add(new QFilter("paymode", "=", "CREDIT"));
            } else {
                list.add(new QFilter("paymode", "in", new String[] {"CREDIT", "CASH"}));
            }
            list.add(new QFilter("billentry.entrysettleorg", "=", settleorg.getPkValue())); //结算组织
            Object recpayer = getModel().getValue("recpayer");
            // The customer must equal the payer id. With no payer the filter uses 0, so no order
            // matches.
            list.add(new QFilter("customer", "=", !ObjectUtils.isEmpty(recpayer)? Long.parseLong(recpayer.toString()):0)); //付款单位id
            list.add(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
            list.add(new QFilter("changestatus", "<>", "B"));
            list.add(QFilter.of(" receiptamount < totalallamount "));//累计收款金额 < 累计金额
        }

        //销售合同:结算组织，客户=付款单位，生效状态，变更状态![停止]，累计收款金额 < 累计金额
        if (StringUtils.equals(coreBillType, ClaimCoreBillTypeEnum.SALCONTRACT.getValue())) {
            list.add(new QFilter("billentry.entrysettleorg", "=", settleorg.getPkValue())); //结算组织
            Object recpayer = getModel().getValue("recpayer");
            list.add(new QFilter("customer", "=", !ObjectUtils.isEmpty(recpayer)? Long.parseLong(recpayer.toString()):0)); //付款单位id
            list.add(new QFilter("validstatus", "<>", "A")); //生效状态
            list.add(new QFilter("changestatus", "<>", "B"));
            list.add(QFilter.of(" receiptallamount < totalallamount "));//累计收款金额与累计金额
        }
        return list;
    }

    /**
     * Handles two dialogs. cas_entryimport returns a map for entryImportDataHandler, and a null
     * map means the dialog was closed without data. e_corebillno returns the rows picked in the
     * core bill list, which are written into the current row and the rows below it.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (!"e_corebillno".equals(e.getActionId()) && !"e_corebillnoinput".equals(e.getActionId())) {
            if ("cas_entryimport".equals(e.getActionId())) {
                Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
                if(returnData == null) {
                    return;
                }
                logger.info("EntryImport >> Data>> " + SerializationUtils.toJsonString(returnData));
                this.entryImportDataHandler(returnData);
            }
        }else {
            Object returnData = e.getReturnData();
            if (!CasHelper.isEmpty(returnData)) {
                IDataModel model = this.getModel();
                //当前点击行
                int currentRowIndex = model.getEntryCurrentRowIndex("entryentity");
                String coreBillType = (String) model.getValue("e_corebilltype", currentRowIndex); //核心单据类型
                if (EmptyUtil.isEmpty(ClaimCoreBillTypeEnum.getName(coreBillType))) {
                    return;
                }
                Boolean claimComtrol = (Boolean) getModel().getValue("claimcomtrol", currentRowIndex);
                String claimDimension = (String) getModel().getValue("claimdimension", currentRowIndex);
                //返回参数为ListSelectedRowCollection类型，获取选中的核心单据编码
                ListSelectedRowCollection coreBillCollection = (ListSelectedRowCollection) returnData;

                //检验选择数，补充entryentity行数
                int entryRowCount = model.getEntryRowCount("entryentity");
                // The selection fills rows starting at the current one, so rows are appended only
                // when too few follow it. Example: 5 rows, current index 2, 4 picks: 2 rows
                // follow, 4 − 1 = 3 > 2, so 1 row is appended, giving 6 rows with rows 2 to 5
                // filled.
                int followingRowCount = entryRowCount - currentRowIndex - 1; //当前下面的行数
                if (coreBillCollection.size()-1 > followingRowCount) { //追加 (选择行数 - 下面空的)
                    model.appendEntryRow("entryentity", entryRowCount-1, coreBillCollection.size() -1 - followingRowCount);
                }
                //获取结算组织等信息
                DynamicObject settleorg = (DynamicObject) model.getValue("e_settleorg", currentRowIndex);        //结算组织
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                // The flag is set before any bill number is written, so the e_corebillno handler
                // stores the bill id instead of looking up contract data by number.
                formShowParameter.setCustomParam("isSelectCoreBillNo", "true");
                Map<Integer,Long> actMap = new HashMap<>(coreBillCollection.size());
                Set<Long> actSet = new HashSet<>(coreBillCollection.size());
                for (int i = 0; i < coreBillCollection.size(); i++) {
                    ListSelectedRow listSelectedRow = coreBillCollection.get(i);
                    // The settlement org and type are written before the bill number because the
                    // number handler rejects rows without them. The type is set in init mode so
                    // its own handler does not clear the row, and is then refreshed explicitly.
                    model.setValue("e_settleorg", settleorg, currentRowIndex + i);
                    getModel().beginInit();
                    model.setValue("e_corebilltype", coreBillType, currentRowIndex + i);
                    getModel().endInit();
                    getView().updateView("e_corebilltype", currentRowIndex + i);
                    model.setValue("e_corebillno", listSelectedRow.getBillNo(), currentRowIndex + i);
                    model.setValue("shkd_e_corebillno", listSelectedRow.getBillNo(), currentRowIndex + i);
                    model.setValue("e_corebillnoinput", listSelectedRow.getBillNo(), currentRowIndex + i);
                    model.setValue("e_corebillid", listSelectedRow.getPrimaryKeyValue(), currentRowIndex + i);
                    model.setValue("claimcomtrol", claimComtrol, currentRowIndex + i);
                    //认领维度
                    model.setValue("claimdimension", claimDimension, currentRowIndex + i);

                    String entryEntityKey = listSelectedRow.getEntryEntityKey();
                    Object entryPKValue = listSelectedRow.getEntryPrimaryKeyValue();
                    // When an entry row was picked, its sequence number is read from the core bill
                    // and stored in the row.
                    if(entryPKValue !=null){
                        QFilter[] filters = {new QFilter(entryEntityKey + ".id", "=", entryPKValue)};
                        DynamicObject coreBill = QueryServiceHelper.queryOne(coreBillType, entryEntityKey + ".seq", filters);
                        if (coreBill != null) {
                            model.setValue("e_corebillentryseq", coreBill.getString(entryEntityKey + ".seq"), currentRowIndex + i);
                        }
                    }
                    getModel().beginInit();
                    // Without a picked entry, the entry id and sequence are cleared so stale
                    // values from an earlier pick do not remain.
                    boolean isSelectEntry = !StringUtils.isEmpty(entryEntityKey)  && !ObjectUtils.isEmpty(entryPKValue);
                    if (isSelectEntry) {
                        model.setValue("e_corebillentryid", entryPKValue, currentRowIndex + i);
                    } else {
                        model.setValue("e_corebillentryid", null, currentRowIndex + i);
                        model.setValue("e_corebillentryseq", null, currentRowIndex + i);
                    }
                    // For sales orders and contracts, the contract link is filled in init mode.
                    // Picking a material entry (billentry) reads the link from that entry.
                    // Otherwise it is read from the header, using entry seq 1 for orders, and a
                    // contract's picked entry id becomes conbillentryid.
                    if (ClaimCoreBillTypeEnum.SALORDER.getValue().equals(coreBillType) || ClaimCoreBillTypeEnum.SALCONTRACT.getValue().equals(coreBillType))   {
                        boolean isSalOrder = ClaimCoreBillTypeEnum.SALORDER.getValue().equals(coreBillType);
                        boolean isMaterialEntry = !StringUtils.isEmpty(entryEntityKey) && "billentry".equals(entryEntityKey);
                        if (isSelectEntry && isMaterialEntry) {
                            List<String> conGroupFields = isSalOrder ?  Arrays.asList(entryEntityKey+".conbillnumber", entryEntityKey+".conbillrownum", entryEntityKey+".conbillid", entryEntityKey+".conbillentryid")
                                    :  Arrays.asList("id", "billno", entryEntityKey+".lineno",entryEntityKey+".id");
                            QFilter[] filters = {new QFilter(entryEntityKey + ".id", "=", entryPKValue)};
                            DynamicObject queryInfo = QueryServiceHelper.queryOne(coreBillType, String.join(",", conGroupFields),filters);
                            model.setValue("conbillentity", "conm_salcontract", currentRowIndex + i);
                            model.setValue("conbillnumber", isSalOrder ? queryInfo.getString(entryEntityKey+".conbillnumber") : queryInfo.getString("billno"), currentRowIndex + i);
                            model.setValue("conbillrownum",  isSalOrder ? queryInfo.getString(entryEntityKey+".conbillrownum") : queryInfo.getString(entryEntityKey+".lineno"), currentRowIndex + i);
                            model.setValue("conbillid", isSalOrder ? queryInfo.getLong(entryEntityKey+".conbillid") : queryInfo.getLong("id"), currentRowIndex + i);
                            model.setValue("conbillentryid", isSalOrder ? queryInfo.getLong(entryEntityKey+".conbillentryid") : queryInfo.getLong(entryEntityKey+".id"), currentRowIndex + i);
                        } else {
                            List<String> conGroupFields = isSalOrder ?  Arrays.asList("billentry.conbillnumber", "billentry.conbillrownum", "billentry.conbillid", "billentry.conbillentryid")
                                    :  Arrays.asList("id", "billno", "billentry.id");
                            QFilter filter = new QFilter("id", "=", listSelectedRow.getPrimaryKeyValue());
                            if (isSalOrder) {
                                filter.and(new QFilter("billentry.seq", "=", 1));
                            }
                            DynamicObject queryInfo = QueryServiceHelper.queryOne(coreBillType, String.join(",", conGroupFields),new QFilter[]{filter});
                            model.setValue("conbillentity", "conm_salcontract", currentRowIndex + i);
                            model.setValue("conbillnumber", isSalOrder ? queryInfo.getString("billentry.conbillnumber") : queryInfo.getString("billno"), currentRowIndex + i);
                            model.setValue("conbillrownum", "", currentRowIndex + i);
                            model.setValue("conbillid", isSalOrder ? queryInfo.getLong("billentry.conbillid") : queryInfo.getLong("id"), currentRowIndex + i);

                            // 销售合同取所选分录主键
                            if (!isSalOrder) {
                                model.setValue("conbillentryid", entryPKValue,currentRowIndex + i);
                            }
                        }
                    }
                    getModel().endInit();
                    // Values written in init mode are not repainted automatically, so each
                    // affected cell is refreshed.
                    getView().updateView("e_corebillentryid", currentRowIndex + i);
                    getView().updateView("conbillentity", currentRowIndex + i);
                    getView().updateView("conbillnumber", currentRowIndex + i);
                    getView().updateView("conbillrownum",currentRowIndex + i);
                    getView().updateView("conbillid", currentRowIndex + i);
                    getView().updateView("conbillentryid",currentRowIndex + i);
                    getView().updateView("e_corebillentryseq", currentRowIndex + i);
                    actMap.put(currentRowIndex + i,(Long)listSelectedRow.getPrimaryKeyValue());
                    actSet.add((Long)listSelectedRow.getPrimaryKeyValue());
                }
                // For pay bills each filled row's receivable amount is set to its bill's
                // actpayamt, through the row index to bill id map. These writes are normal, so the
                // amount handler recomputes the totals.
                if (StringUtils.equals(coreBillType,ClaimCoreBillTypeEnum.PAYBILL.getValue())) {
                    QFilter qFilter = new QFilter("id","in",actSet);
                    Map<Long, BigDecimal> actpayamt = QueryServiceHelper.query("cas_paybill", "id , actpayamt", new QFilter[]{qFilter})
                            .stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getBigDecimal("actpayamt")));
                    Iterator<Map.Entry<Integer, Long>> actIterator = actMap.entrySet().iterator();
                    while (actIterator.hasNext()){
                        Map.Entry<Integer, Long> act = actIterator.next();
                        this.getModel().setValue("e_receivableamt",actpayamt.get(act.getValue()),act.getKey());
                    }
                }
            }
        }
    }

    /**
     * Applies rows returned by the import dialog. Cover mode first removes all rows, and trailing
     * blank rows are then removed. Each imported row goes into a new row, one field at a time. A
     * row with a bad field is deleted and its error recorded, and all errors are shown together at
     * the end.
     */
    private void entryImportDataHandler(Map<String, Object> returnData) {
        // 覆盖处理
        Object imptMethod = returnData.get("imptmethod");
        if (imptMethod != null && "cover".equals(imptMethod)) {
            getModel().deleteEntryData("entryentity");
        }
        // 从末尾开始删除空行
        DynamicObjectCollection entryentity = getModel().getEntryEntity("entryentity");
        if (entryentity != null && entryentity.size() > 0) {
            Boolean flag = true;
            Set<String> claimbillFields = EntityPropertyHelper.getEntryPropertys("cas_claimbill", "entryentity");
            // Working back from the last row, a row counts as blank when each field is null, "",
            // "0", "0.00" or a zero BigDecimal, or is e_settleorg. Trimming stops at the first row
            // with content.
            for (int i = entryentity.size() -1; i >=0; i--) {
                for (String claimbillField : claimbillFields) {
                    Object fieldValue = entryentity.get(i).get(claimbillField);

                    if (fieldValue == null
                            || "".equals(fieldValue)
                            || "0".equals(String.valueOf(fieldValue))
                            || "0.00".equals(String.valueOf(fieldValue))
                            || "e_settleorg".equals(claimbillField)) {
                        continue;
                    } else {
                        if (fieldValue instanceof BigDecimal) {
                            if (BigDecimal.ZERO.compareTo((BigDecimal) fieldValue) != 0) {
                                flag = false;
                                break;
                            }
                        } else {
                            flag = false;
                            break;
                        }
                    }
                }
                if (flag) {
                    getModel().deleteEntryRow("entryentity", i);
                    getView().updateView("entryentity");
                } else {
                    break;
                }
            }
        }
        // 新增
        List<Map<String, String>> rowDatas = (List<Map<String, String>>) returnData.get("rowDatas");
        StringBuilder errorInfo = new StringBuilder();
        getModel().beginInit();
        // The whole import runs in init mode, so field handlers do not fire. That is why e_actamt
        // is derived explicitly below and the grid is refreshed once at the end.
        for (int i = 0; i < rowDatas.size(); i++) {
            Map<String, String> row = rowDatas.get(i);
            int rowIndex = getModel().createNewEntryRow("entryentity");
            try {
                for (Map.Entry<String, String> r : row.entrySet()) {
                    String key = r.getKey();
                    String value = r.getValue();// 赋值
                    // Empty cells are skipped, so an imported row never clears a default value.
                    if (value == null || "".equals(value.trim())) {
                        continue;
                    }
                    // 带后缀的键取前缀字段的属性
                    IDataEntityProperty property = null;
                    if (key.contains(".number")) {
                        String fieldName = key.replace(".number", "");
                        property = getModel().getProperty(fieldName);
                    }else if(key.contains(".name")){
                        String fieldName = key.replace(".name", "");
                        property = getModel().getProperty(fieldName);
                    }else if(key.contains(".")){
                        String fieldName = key.substring(0, key.indexOf("."));
                        property = getModel().getProperty(fieldName);
                    }else{
                        property = getModel().getProperty(key);
                    }

                    if (property == null) {
                        continue;
                    }
                    // Remarks longer than the field's maximum length are cut to that length and
                    // reported, but the row is kept.
                    if("e_remark".equals(key)){//备注截取
                        TextAreaProp text=new TextAreaProp();
                        if(property instanceof TextAreaProp) {
                            text=(TextAreaProp)property;
                        }
                        if(text.getMaxLenth()>0&&value!=null&&value.length()>text.getMaxLenth()) {
                            value = value.substring(0, text.getMaxLenth());
                            String errorText=String.format(ResManager.loadKDString("第 %1$s 行: %2$s 字段数据超出最大限制, 已截取有效部分!", "ClaimHandleEditPlugin_10", "fi-cas-formplugin", new Object[0]), row.get("excelrow"),
                                    property.getDisplayName().getLocaleValue());
                            //记录非法字段，以便用户更改
                            errorInfo.append(errorText);
                        }
                    }
                    if (property instanceof AmountProp || property instanceof DecimalProp) {// 数值型
                        try {
                            BigDecimal amount = new BigDecimal(value);
                            getModel().setValue(key, amount, rowIndex);
                            // Importing a receivable amount also sets the actual amount to
                            // receivable − discount − fee, read from the raw row with blanks taken
                            // as zero. Example: 100, 5 and 2 give 93.
                            if ("e_receivableamt".equals(key)){
                                BigDecimal receivableamt = new BigDecimal(row.get("e_receivableamt"));
                                String discountamtValue = row.get("e_discountamt");
                                String feeValue = row.get("e_fee");
                                BigDecimal discountamt = BigDecimal.ZERO;
                                BigDecimal fee =BigDecimal.ZERO;
                                if(discountamtValue !=null && !"".equals(discountamtValue)){
                                    discountamt = new BigDecimal(discountamtValue);
                                }
                                if(feeValue !=null && !"".equals(feeValue)){
                                    fee = new BigDecimal(feeValue);
                                }
                                getModel().setValue("e_actamt",receivableamt.subtract(discountamt).subtract(fee),rowIndex);

                            }
                            continue;
                        } catch (Exception amountEx) {
                            getModel().deleteEntryRow("entryentity", rowIndex);
                            String errorText = String.format(ResManager.loadKDString("第 %1$s 行: %2$s 字段, 输入数据格式有误! \n", "ClaimHandleEditPlugin_6", "fi-cas-formplugin", new Object[0]), row.get("excelrow"),
                                    property.getDisplayName().getLocaleValue());
                            //记录非法字段，以便用户更改
                            errorInfo.append(errorText);
                        }
                    } else if (property instanceof BasedataProp) {// 基础资料
                        if (row.get(key) == null) {
                            continue;
                        }
                        String entity = null;
                        String name = "name";
                        String number = "number";
                        String enable = "enable";
                        Boolean flag = true;
                        // Known basedata keys map to fixed entities matched on number or name with
                        // enable set. Salesmen use operator fields and require invalid to be false
                        // instead.
                        switch (key) {
                            case "e_settleorg.name":
                            case "e_settleorg.number":
                                entity = "bos_org";
                                break;
                            case "e_itemname.name":
                            case "e_itemname.number":
                                entity = "bos_assistantdata_detail";
                                break;
                            case "e_material.name":
                            case "e_material.number":
                                entity = "bd_material";
                                break;
                            case "e_project.name":
                            case "e_project.number":
                                entity = "bd_project";
                                break;
                            case "e_fundflowitem.name":
                            case "e_fundflowitem.number":
                                entity = "cas_fundflowitem";
                                break;
                            case "e_saleman.name":
                            case "e_saleman.number":
                            case "e_saleman.operatornumber":
                            case "e_saleman.operatorname":
                                entity = "bd_operator";
                                name = "operatorname";
                                number = "operatornumber";
                                enable = "invalid";//业务人员状态-否表示起用
                                flag = false;
                                break;
                            default:
                                break;
                        }
                        // A subclass can claim a key here by returning true, which skips the
                        // built-in lookup.
                        if (this.CustomSetBaseData(key, rowIndex)) {
                            continue;
                        }
                        DynamicObject basedata = null;
                        // Other basedata keys use the property's own base entity and match on the
                        // key's suffix field. Dimension properties are skipped. A key without a
                        // dot finds nothing and falls to the error below.
                        if (entity == null) {
                            if (property instanceof ItemClassProp) {//核算维度不走这个逻辑
                                continue;
                            }
                            entity = ((BasedataProp) property).getBaseEntityId();
                            if(key.contains(".")){
                                int dotIndex = key.indexOf(".");
                                String fieldName = key.substring(dotIndex + 1);
                                basedata = BusinessDataServiceHelper.loadSingle(entity, "id," + number + ',' + name,
                                        new QFilter[] { new QFilter(fieldName, "=", value),new QFilter(enable,"=",flag)});
                            }
                            if (basedata != null) {
                                if (key.contains(".")) {
                                    String fieldName = key.substring(0, key.indexOf("."));
                                    this.getModel().setValue(fieldName, basedata.getPkValue(), rowIndex);
                                }
                                continue;
                            }
                        } else {
                            if(key.contains(".number") || key.contains(".operatornumber")){
                                basedata = BusinessDataServiceHelper.loadSingle(entity, "id," + number + ',' + name,
                                        new QFilter[] { new QFilter(number, "=", value),new QFilter(enable,"=",flag)});
                            }else{
                                basedata = BusinessDataServiceHelper.loadSingle(entity, "id," + number + ',' + name,
                                        new QFilter[] { new QFilter(name, "=", value),new QFilter(enable,"=",flag)});
                            }
                            if (basedata != null) {
                                if(key.contains(".number") || key.contains(".operatornumber")){
                                    String  fieldName = key.contains(".number") ? key.replace(".number", "") : key.replace(".operatornumber", "");
                                    this.getModel().setValue(fieldName, basedata.getPkValue(), rowIndex);
                                } else {
                                    String  fieldName = key.contains(".name") ? key.replace(".name", "") : key.replace(".operatorname", "");
                                    this.getModel().setValue(fieldName, basedata.getPkValue(), rowIndex);
                                }
                                continue;
                            }
                        }
                        // No match deletes the row and reports the key; the break below then stops
                        // that row.
                        String errorText = String.format(ResManager.loadKDString("第 %1$s 行: %2$s 字段,未找到对应的数据,请检查。\n", "ClaimHandleEditPlugin_16", "fi-cas-formplugin", new Object[0]), row.get("excelrow"), key);
                        errorInfo.append(errorText);
                        getModel().deleteEntryRow("entryentity", rowIndex);
                    } else if (property instanceof ItemClassTypeProp) {// 核算维度
                        // 核算维度字段不直接赋值
                        continue;
                    } else if ("e_corebillno".equals(key) || "shkd_e_corebillno".equals(key)) {
                        // The core bill type cell holds a display name that is mapped to its
                        // entity key. An unknown name is used as given as the entity key.
                        String entity = row.get("e_corebilltype");//核心单据类型
                        if (entity != null && !"".equals(entity)) {
                            switch (entity) {
                                case "财务应收单":
                                    entity = "ar_finarbill";   //财务应收单
                                    break;
                                case "销售订单":
                                    entity = "sm_salorder";   //销售订单
                                    break;
                                case "销售合同":
                                    entity = "conm_salcontract";   //销售合同
                                    break;
                                case "付款单":
                                    entity = "cas_paybill";   //付款单
                                    break;
                                case "总账报账单":
                                    entity = "fr_glreim_bill";   //总账报账单
                                    break;
                                case "总账收款单":
                                    entity = "fr_glreim_recbill";   //总账收款单
                                    break;
                                default:
                                    break;
                            }
                            DynamicObject corebill = BusinessDataServiceHelper.loadSingle(entity, "id", new QFilter[] { new QFilter("billno", "=", value) });
                            if (corebill != null) {
                                getModel().setValue("e_corebillid", corebill.getPkValue(), rowIndex);
                                getModel().setValue(key, value, rowIndex);
                                getModel().setValue("e_corebillnoinput", value, rowIndex);
                                continue;
                            } else {
                                //记录非法字段，以便用户更改
                                String errorText=String.format(ResManager.loadKDString("第 %1$s 行: 不存在核心单据类型为 %2$s, 核心单据编号为 %3$s 的数据,请检查。\n", "ClaimHandleEditPlugin_18", "fi-cas-formplugin", new Object[0]),
                                row.get("excelrow"), row.get("e_corebilltype"), value);
                                errorInfo.append(errorText);
                                getModel().deleteEntryRow("entryentity", rowIndex);
                            }
                        } else {
                            String errorText = String.format(ResManager.loadKDString("第 %1$s 行:若需要导入核心单据编号,请先填写核心单据类型\n", "ClaimHandleEditPlugin_17", "fi-cas-formplugin", new Object[0]), row.get("excelrow"));
                            errorInfo.append(errorText);
                            getModel().deleteEntryRow("entryentity", rowIndex);
                        }
                    }else {
                        getModel().setValue(key, value, rowIndex);
                        continue;
                    }
                    // Reached only after a branch that recorded an error and deleted the row;
                    // every success path continues. It stops processing the rest of that row's
                    // fields.
                    break;
                }
                // Extension hook called after each row's fields, including rows deleted by the
                // break above.
                this.CustomSetEntryValue(row, rowIndex);
            } catch (KDBizException bizEx) {
                getModel().deleteEntryRow("entryentity", rowIndex);
                String errorText = String.format(ResManager.loadKDString("第 %1$s 行: %2$s\n", "ClaimHandleEditPlugin_7", "fi-cas-formplugin", new Object[0]), row.get("excelrow"), bizEx.getMessage());
                errorInfo.append(errorText);
                logger.info("EntryImport >> data >> " + bizEx);
            } catch (Exception ex) {
                getModel().deleteEntryRow("entryentity", rowIndex);
                String errorText = String.format(ResManager.loadKDString("第 %1$s 行: %2$s\n", "ClaimHandleEditPlugin_7", "fi-cas-formplugin", new Object[0]), row.get("excelrow"), ex.getMessage());
                errorInfo.append(errorText);
                logger.info("EntryImport >> data >> " + ex.getMessage());
            }
        }
        getModel().endInit();
        this.getView().updateView("entryentity");
        if (!"".equals(errorInfo.toString())) {
            this.getView().showMessage(ResManager.loadKDString("部分数据导入异常, 请点击\"展示详情\"查看!", "ClaimHandleEditPlugin_8", "fi-cas-formplugin", new Object[0]),
                    errorInfo.toString(), MessageTypes.Default);
        }
    }

    /**
     * Default hook for subclasses; returning true tells the import that the key's basedata value
     * was set by the subclass.
     */
    public boolean CustomSetBaseData(String key, int rowIndex) {
        return false;
    }

    /**
     * Default hook for subclasses to set extra fields on an imported row; it does nothing here.
     */
    public void CustomSetEntryValue(Map<String, String> row, int rowIndex) {
    }

    /**
     * On failure, a save, submit, unsubmit, audit or unsubmit-audit stops if the notice for this
     * claim number is gone; otherwise, like other failed operations, the merge grids are
     * refreshed. On success those five operations refresh the merge grids and notice totals and
     * clear the changed flag. copyentryrow with no selected row shows a tip.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (!EmptyUtil.isEmpty(operationResult) && !operationResult.isSuccess()) {
            if ("save".equals(operateKey) || "submit".equals(operateKey) || "unsubmit".equals(operateKey) || "audit".equals(operateKey) || "unsubmitaudit".equals(operateKey)) {
            String claimno = (String) this.getModel().getValue("claimno");
            QFilter billnoQf = new QFilter("billno", "=", claimno);
            DynamicObject[] bills = BusinessDataServiceHelper.load("cas_claimcenterbill", "id", new QFilter[]{billnoQf});
                if (EmptyUtil.isEmpty(bills) || bills.length < 1) return;
            }
            Object sourceid = getModel().getValue("sourceid");
            if (sourceid != null && !"".equals(sourceid)) {
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(sourceid, "cas_claimcenterbill");
                String mergestatus = dynamicObject.getString("mergestatus");
                if (MergeStatusEnum.ALMARGE.getValue().equals(mergestatus)) {
                    getDataToEntry();
                } else {
                    getView().setVisible(false, "detailentry", "ticketdetail"); //隐藏合并认领的字段
                }
            }
        } else if ("copyentryrow".equals(operateKey)){
            EntryGrid entry = (EntryGrid) this.getControl("entryentity");
            if (entry.getSelectRows().length == 0){
                getView()
                        .showTipNotification(ResManager.loadKDString("请选中一行再进行操作", "ClaimHandleEditPlugin_9", "fi-cas-formplugin", new Object[0]));
            }
        } else if ("save".equals(operateKey) || "submit".equals(operateKey) || "unsubmit".equals(operateKey) || "audit".equals(operateKey) || "unsubmitaudit".equals(operateKey)){
            Object sourceid = getModel().getValue("sourceid");
            if (sourceid != null && !"".equals(sourceid) && MergeStatusEnum.ALMARGE.getValue()
                    .equals(BusinessDataServiceHelper.loadSingle(sourceid, "cas_claimcenterbill").getString("mergestatus"))) {
                getDataToEntry();
            }
            refreshNoticeBillInfo();
            getModel().setDataChanged(Boolean.FALSE);
        }
    }

    /**
     * 当收票认领时修改界面显示
     */
    private void changeCaption(){
        // recticket claims relabel the transaction fields for bills, copy tradetime into
        // registtime and hide the bank fields. Other business types hide the draft bill fields.
        String businesstype = (String) this.getModel().getValue("businesstype");
        if ("recticket".equals(businesstype)){
            FieldEdit tradedetailno = (FieldEdit) this.getView().getControl("tradedetailno");
            tradedetailno.setCaption(new LocaleString(ResManager.loadKDString("票据号", "ClaimHandleEditPlugin_11", "fi-cas-formplugin", new Object[0])));
            FieldEdit oppunit = (FieldEdit) this.getView().getControl("oppunit");
            oppunit.setCaption(new LocaleString(ResManager.loadKDString("交票人全称", "ClaimHandleEditPlugin_12", "fi-cas-formplugin", new Object[0])));
            FieldEdit tradetime = (FieldEdit) this.getView().getControl("tradetime");
            tradetime.setCaption(new LocaleString(ResManager.loadKDString("登记日期", "ClaimHandleEditPlugin_13", "fi-cas-formplugin", new Object[0])));
            getModel().setValue("registtime",getModel().getValue("tradetime"));
            FieldEdit detailid = (FieldEdit) this.getView().getControl("detailid");
            detailid.setCaption(new LocaleString(ResManager.loadKDString("承兑人名称", "ClaimHandleEditPlugin_14", "fi-cas-formplugin", new Object[0])));
            this.getView().setVisible(false,"accountbank","bank","oppbanknumber","oppbank","tradetime");
        }else {
            this.getView().setVisible(false,"draftbilltype","draftbillexpiredate","drawername");
        }
    }
    /**
     * 把合并的数据放进分录里去
     */
    private void getDataToEntry(){
        // Hides the single-transaction header fields and lists each child notice of a merged
        // notice. rec and pay claims fill the detail grid, using reamount or payamount; other
        // types fill the ticket grid. Each grid is emptied first, so repeated calls from binding
        // and from operations do not duplicate rows.
        this.getView().setVisible(false, "tradedetailno","accountbank","bank","tradetime","oppbanknumber","oppbank","detailid","datasource","draftbilltype","draftbillexpiredate","drawername","description"); //隐藏合并认领的字段
        Object noticeBillId = getModel().getValue("sourceid");
        List<DynamicObject> mergeBills = RecClaimHelper.getAllChildNoticeBill(noticeBillId);
        String type = (String) this.getModel().getValue("businesstype");
        if (!"rec".equals(type) && !"pay".equals(type)) {
            this.getView().setVisible(false,"detailentry");
            this.getModel().deleteEntryData("ticketentryentity");
            DynamicObjectCollection ticketentryentity = (DynamicObjectCollection) getModel().getValue("ticketentryentity");
            for (DynamicObject mergeBill : mergeBills) {
                DynamicObject addNew = ticketentryentity.addNew();
                addNew.set("e_ticketbillno", mergeBill.getString("tradedetailno"));
                addNew.set("e_ticketamount", mergeBill.getBigDecimal("reamount"));
                String name = mergeBill.getDynamicObject("draftbilltype") == null ? "" : mergeBill.getDynamicObject("draftbilltype").getString("name");
                addNew.set("e_draftbilltype", name);
                addNew.set("e_ticketdescription", mergeBill.getString("description"));
                addNew.set("e_ticketdate", mergeBill.getDate("tradetime"));
                addNew.set("e_draftbillexpiredate", mergeBill.getDate("draftbillexpiredate"));
                addNew.set("e_drawername", mergeBill.getString("drawername"));
                addNew.set("e_ticketname", mergeBill.getString("detailid"));
                addNew.set("e_ticketsource",  mergeBill.getString("datasource"));
            }
            this.getView().updateView("ticketentryentity");
            } else {
            this.getView().setVisible(false,"ticketdetail");
            this.getModel().deleteEntryData("detailentryentity");
            DynamicObjectCollection detailentryentity = (DynamicObjectCollection) getModel().getValue("detailentryentity");
            // 把业务数据插入到分录中去
            for (DynamicObject mergeBill : mergeBills) {
                DynamicObject addNew = detailentryentity.addNew();
                addNew.set("e_billno", mergeBill.getString("tradedetailno"));
                addNew.set("e_tracebillno", mergeBill.getString("detailid"));
                addNew.set("e_bankaccount", mergeBill.get("accountbank"));
                addNew.set("e_tracedate", mergeBill.getDate("tradetime"));
                String bankName = mergeBill.getDynamicObject("bank")==null ? null : mergeBill.getDynamicObject("bank").getString("name");
                addNew.set("e_opeanbank", bankName);
                addNew.set("e_reamount", "rec".equals(type) ? mergeBill.getBigDecimal("reamount"): mergeBill.getBigDecimal("payamount"));
                addNew.set("e_oppunit", mergeBill.getString("oppunit"));
                addNew.set("e_oppbanknumber", mergeBill.getString("oppbanknumber"));
                addNew.set("e_oppbank", mergeBill.getString("oppbank"));
                addNew.set("e_datasource", mergeBill.getString("datasource"));
                addNew.set("e_description",mergeBill.getString("description"));
            }
            this.getView().updateView("detailentryentity");
        }
    }

    /**
     * 合并认领单跳转子单
     * @param evt
     */
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Opens linked documents in a new tab. Detail rows open the bank transaction by e_billno
        // and ticket rows open the receivable bill by draftbillno, both in onlyView mode. Core
        // bill number cells are passed to RecClaimHelper. Header clicks (row −1) are ignored.
        int rowIndex = evt.getRowIndex();
        String key = evt.getFieldName();
        // 银行收付处理单
        if (rowIndex > -1 &&  StringUtils.equals(key, "e_billno")) {
            DynamicObject entryRowEntity = getModel().getEntryRowEntity("detailentryentity", rowIndex);
            String e_billno = entryRowEntity.getString("e_billno");
            QFilter billno = new QFilter("billno", "=", e_billno);
            DynamicObject[] ids = BusinessDataServiceHelper.load("bei_transdetail_cas", "id", new QFilter[]{billno});
            if (ids.length < 1) {
                getView()
                        .showTipNotification(ResManager.loadKDString("此银行收付处理单未找到,请检查该单是否被删除", "ClaimNoticeEditPlugin_21", "fi-cas-formplugin", new Object[0]));
                return;
            }
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("bei_transdetail_cas");
            showParameter.setCustomParam("onlyView", "onlyView");
            showParameter.setPkId(ids[0].getPkValue());
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(showParameter);
        }
        //应收票据
        if(rowIndex > -1  &&  StringUtils.equals(key, "e_ticketbillno")) {
            DynamicObject entryRowEntity = getModel().getEntryRowEntity("ticketentryentity", rowIndex);
            String e_billno = entryRowEntity.getString("e_ticketbillno");
            QFilter billno = new QFilter("draftbillno", "=", e_billno);
            DynamicObject[] ids = BusinessDataServiceHelper.load("cdm_receivablebill", "id", new QFilter[]{billno});
            if (ids.length < 1) {
                getView().showTipNotification(ResManager.loadKDString("此应收票据未找到,请检查该单是否被删除.", "ClaimNoticeEditPlugin_22", "fi-cas-formplugin", new Object[0]));
                return;
            }
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("cdm_receivablebill");
            showParameter.setPkId(ids[0].getPkValue());
            showParameter.setCustomParam("onlyView", "onlyView");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(showParameter);
        }
        if (rowIndex > -1  && (StringUtils.equals(key, "e_corebillno") || StringUtils.equals(key, "e_corebillnoinput")
                || StringUtils.equals(key, "shkd_e_corebillno" ))) {
            RecClaimHelper.openCoreBillNo(getView(),rowIndex);
        }
    }

    /**
     * 按交易对方名称匹配唯一的客户或供应商作为收款单位
     *
     * @param iDataModel
     */
    private void setRecInfo(IDataModel iDataModel) {
        //交易对方单位名称
        String oppunit = (String) iDataModel.getValue("oppunit");
        // Customers are searched first, requiring enable "1", status "C" and an exact name.
        // Exactly one match sets the payee. If several customers match, nothing is set and
        // suppliers are not searched; suppliers are tried only when no customer matches, again
        // requiring exactly one.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        //获取名称一致的客户基础资料
        QFilter oppunitNameFilter = new QFilter("name", "=", oppunit);
        DynamicObject[] customers = BusinessDataServiceHelper.load("bd_customer", "id", new QFilter[]{enableFilter, statusFilter, oppunitNameFilter});
        //客户
        if (!EmptyUtil.isEmpty(customers)) {
            if (customers.length == 1) {
                //付款单位类型/收款单位类型
                iDataModel.setValue("payeetype", ClaimPaymentTypeEnum.CUSTOMER.getValue());
                iDataModel.setValue("recbasetype", ClaimPaymentTypeEnum.CUSTOMER.getValue());
                iDataModel.setValue("recbasepayee", customers[0].get("id"));
            }
        } else {
            //获取名称一致的供应商基础资料
            oppunitNameFilter = new QFilter("name", "=", oppunit);
            DynamicObject[] suppliers = BusinessDataServiceHelper.load("bd_supplier", "id", new QFilter[]{enableFilter, statusFilter, oppunitNameFilter});
            //供应商
            if (!EmptyUtil.isEmpty(suppliers) && suppliers.length == 1) {
                //付款单位类型/收款单位类型
                iDataModel.setValue("payeetype", ClaimPaymentTypeEnum.SUPPLIER.getValue());
                iDataModel.setValue("recbasetype", ClaimPaymentTypeEnum.SUPPLIER.getValue());
                iDataModel.setValue("recbasepayee", suppliers[0].get("id"));

            }
        }
    }

    /**
     * 根据付款类型修改付款分录中应付金额列标题
     */
    private void setEntryAmountCaption() {
        // The payment grid header for e_payableamt reads actual paid amount for pay types without
        // ispartpayment and payable amount for those with it. With no pay type it is left as is.
        DynamicObject paytype = (DynamicObject) this.getModel().getValue("paytype");
        if(paytype != null) {
            EntryGrid entryCtr = (EntryGrid) this.getControl("payentity");
            if(!paytype.getBoolean("ispartpayment")) {
                entryCtr.setColumnProperty("e_payableamt", "header", new LocaleString(ResManager.loadKDString("实付金额", "PaymentBillEdit_8", "fi-cas-formplugin", new Object[0])));
            } else {
                entryCtr.setColumnProperty("e_payableamt", "header", new LocaleString(ResManager.loadKDString("应付金额", "PaymentBillEdit_10", "fi-cas-formplugin", new Object[0])));
            }
        }
    }
    /**
     * @description 面向IClaimbillFilter接口的二开扩展过滤字段使用
     * @param lfp 核心单据列表过滤参数
     * @param claimBill 付款认领
     */
    private void setIFilters(ListFilterParameter lfp, DynamicObject claimBill) {
        // Runs each IClaimbillFilter registered under fi.cas.filter.claimbill with the list filter
        // and this claim bill, so they can add core bill conditions.
        logger.info("开始进行二开扩展字段对外服务业务埋点 - kd.sdk.fi.cas.extpoint.claimbill.IClaimbillFilter");
        PluginProxy<IClaimbillFilter> pluginProxy = PluginProxy.create(IClaimbillFilter.class, "fi.cas.filter.claimbill");
        pluginProxy.callReplace(given -> {
            given.setIFilters(lfp, claimBill);
            return null;
        });
    }
    /**
     * 根据系统参数cs117计算分录金额及认领金额
     */
    private void calculateRecAmt() {
        // In RECEIVABLEAMT mode of cs117, each row's actual amount is receivable − discount − fee;
        // otherwise receivable is actual + discount + fee. Example: 100, 5, 2 ⇄ 93. In both modes
        // claimamount is the sum of receivable amounts, and nothing happens without an org.
        IDataModel model = this.getModel();
        Object org = model.getValue("org");
        if (org != null) {
            DynamicObjectCollection entryDyColl = getModel().getEntryEntity("entryentity");
            //获取是否联动cs117
            int cs = SystemParameterHelper.getParameterInteger(((DynamicObject)org).getLong("id"), "cs117");
            BigDecimal claimAmount = BigDecimal.ZERO;
            if (RecAmtTypeEnum.RECEIVABLEAMT.getValue().equals(String.valueOf(cs))) {
                for(int i = 0; i < entryDyColl.size(); i++) {
                    BigDecimal receivableamt = entryDyColl.get(i).getBigDecimal("e_receivableamt");//应收金额
                    BigDecimal discountamt = entryDyColl.get(i).getBigDecimal("e_discountamt");//折扣金额
                    BigDecimal fee = entryDyColl.get(i).getBigDecimal("e_fee"); //服务费用
                    getModel().setValue("e_actamt", receivableamt.subtract(discountamt).subtract(fee), i);
                    claimAmount = claimAmount.add(entryDyColl.get(i).getBigDecimal("e_receivableamt"));
                }
            } else {
                for(int i = 0; i < entryDyColl.size(); i++) {
                    BigDecimal actamt = entryDyColl.get(i).getBigDecimal("e_actamt");//实际金额
                    BigDecimal discountamt = entryDyColl.get(i).getBigDecimal("e_discountamt");//折扣金额
                    BigDecimal fee = entryDyColl.get(i).getBigDecimal("e_fee"); //服务费用
                    getModel().setValue("e_receivableamt", actamt.add(discountamt).add(fee), i);
                    claimAmount = claimAmount.add(entryDyColl.get(i).getBigDecimal("e_receivableamt"));
                }
            }
            getModel().setValue("claimamount", claimAmount);
        }
    }
    /**
     * Same rule for payment rows without a fee: actual = payable − discount, or payable = actual +
     * discount. claimamount becomes the sum of payable amounts, written to the same field the
     * receipt calculation uses, so the later call sets the value.
     */
    private void calculatePayAmt() {
        IDataModel model = this.getModel();
        Object org = model.getValue("org");
        if (org != null) {
            //获取是否联动cs117
            int cs = SystemParameterHelper.getParameterInteger(((DynamicObject)org).getLong("id"), "cs117");
            BigDecimal claimAmount = BigDecimal.ZERO;
            DynamicObjectCollection entryDyColl = getModel().getEntryEntity("payentity");
            if (RecAmtTypeEnum.RECEIVABLEAMT.getValue().equals(String.valueOf(cs))) {
                for(int i = 0; i < entryDyColl.size(); i++) {
                    BigDecimal payableamt = entryDyColl.get(i).getBigDecimal("e_payableamt");//应付金额
                    BigDecimal discountamt = entryDyColl.get(i).getBigDecimal("e_paydiscountamt");//折扣金额
                    getModel().setValue("e_payactamt", payableamt.subtract(discountamt), i);
                    claimAmount = claimAmount.add(entryDyColl.get(i).getBigDecimal("e_payableamt"));
                }
            } else {
                for(int i = 0; i < entryDyColl.size(); i++) {
                    BigDecimal actamt = entryDyColl.get(i).getBigDecimal("e_payactamt");//实际金额
                    BigDecimal discountamt = entryDyColl.get(i).getBigDecimal("e_paydiscountamt");//折扣金额
                    getModel().setValue("e_payableamt", actamt.add(discountamt), i);
                    claimAmount = claimAmount.add(entryDyColl.get(i).getBigDecimal("e_payableamt"));
                }
            }
            getModel().setValue("claimamount", claimAmount);
        }
    }
    /**
    *  根据系统参数控制分录中可编辑列
    */
    public void controlRecAmt() {
        // By default, receivable is editable and actual amount is derived. In the cs117 ACTAMT
        // mode they swap. Without an org the default applies. The states are set per existing row,
        // so callers re-run this after rows are added or bound.
        IDataModel model = getModel();
        IFormView view = getView();
        //获取系统参数
        Object org = model.getValue("org");
        String field = "e_actamt";
        String enableField = "e_receivableamt";
        if (org != null) {
            //获取是否联动cs117
            int cs = SystemParameterHelper.getParameterInteger(((DynamicObject)org).getLong("id"), "cs117");
            if (RecAmtTypeEnum.ACTAMT.getValue().equals(String.valueOf(cs))) {
                field = "e_receivableamt";
                enableField = "e_actamt";
            }
        }

        int entryCount = model.getEntryRowCount("entryentity");
        for(int i = 0; i < entryCount; i++) {
            view.setEnable(true, i, enableField);
            view.setEnable(false, i, field);
        }
    }
    /**
     *  根据系统参数控制付款分录中应付金额是否可编辑
     */
    public void controlPayAmt() {
        // Same switch for the payment grid: payable is editable by default, and the actual paid
        // amount becomes editable in ACTAMT mode.
        IDataModel model = getModel();
        IFormView view = getView();
        //获取系统参数
        Object org = model.getValue("org");
        String field = "e_payactamt";
        String enableField = "e_payableamt";
        if (org != null) {
            //获取是否联动cs117
            int cs = SystemParameterHelper.getParameterInteger(((DynamicObject)org).getLong("id"), "cs117");
            if (RecAmtTypeEnum.ACTAMT.getValue().equals(String.valueOf(cs))) {
                field = "e_payableamt";
                enableField = "e_payactamt";
            }
        }
        int entryCount = model.getEntryRowCount("payentity");
        for(int i = 0; i < entryCount; i++) {
            view.setEnable(true, i, enableField);
            view.setEnable(false, i, field);
        }
    }
}
