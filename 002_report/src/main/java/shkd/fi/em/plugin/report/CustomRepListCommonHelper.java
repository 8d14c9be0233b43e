/*
 * Turns a report filter into one query per bill entity and stacks the rows into a single DataSet
 * with one shared column set. buildFilter copies the chosen projects, contracts, organisations,
 * dates and contract type into a plain map. queryBillData picks the select list by the contractRep
 * flag, gets QFilters from buildBillFilters and runs the query. It then pads every other bill
 * type's amount columns with constant 0, trims the columns to the thread's select set and unions
 * the result onto the DataSet passed in. The bill types, field map and amount set are plain
 * statics; the select set and both flags are ThreadLocal.
 */
package shkd.fi.em.plugin.report;

import com.alibaba.nacos.common.utils.CollectionUtils;
import com.alibaba.nacos.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.util.DateUtils;

/**
 * desc:根据后台报表过滤条件方案,查询账单数据;构建各个账单的字段名
 */
public class CustomRepListCommonHelper {


    /**
     * 账单类型
     */
    public static Set<String> billTypes = new HashSet<>();

    /**
     * 账单构造字段
     */
    public static ThreadLocal<Set<String>> selectFields = ThreadLocal.withInitial(HashSet::new);

    /**
     * 字段映射
     */
    public static Map<String, String[]> fieldMap = new HashMap<>();


    /**
     * 金额字段
     */
    public static Set<String> amountFields = new HashSet<>();

    /**
     * 是否显示合同字段
     */
    public static ThreadLocal<Boolean> hideContract = ThreadLocal.withInitial(() -> false);

    /**
     * 报表是否按合同维度
     */
    public static ThreadLocal<Boolean> contractRep = ThreadLocal.withInitial(() -> false);


    /**
     * desc:初始化
     */
    public static void initalize() {

        //账单类型
        setBillTypes();

        //金额字段
        setAmountFields();

        // setFieldMap needs no input, but queryBillData looks up this map for every name in
        // billTypes, so each bill type added there needs an entry here or the loop over a null
        // array throws NullPointerException. setSelectFields, called next, copies the amount set,
        // so it must come after setAmountFields. It also reads both thread flags, so callers set
        // those before initalize. Repeated calls re-add the same set members and re-put the same
        // keys, so the static contents stay the same.
        setFieldMap();

        //构建查询
        setSelectFields();

    }


    /**
     * desc:构建过滤条件
     */
    public static Map<String, Object> buildFilter(FilterInfo filterInfo) {

        // A key is put only when its input has a value, so buildBillFilters treats a missing key
        // as no restriction on that dimension. For example, picking no organisation means no org
        // filter at all. This map never gets "creator" or "shkd_project_stakeholders";
        // buildBillFilters applies those only if a caller adds them.
        Map<String, Object> filterMap = new HashMap<>();

        //账单过滤;(日期，组织，项目，合同)
        //项目
        DynamicObjectCollection projects = filterInfo.getDynamicObjectCollection("shkd_projects");
        // A null selection and an empty selection are both skipped. The IDs are the picked rows'
        // primary key values, stored in an ArrayList because buildBillFilters casts each ID list
        // to ArrayList.
        if (projects != null && !projects.isEmpty()) {
            List<Object> projectIds = new ArrayList<>();
            for (DynamicObject project : projects) {
                projectIds.add(project.getPkValue());
            }
            filterMap.put("projectIds", projectIds);
        }

        //合同
        DynamicObjectCollection contracts = filterInfo.getDynamicObjectCollection("shkd_contracts");
        if (contracts != null && !contracts.isEmpty()) {
            List<Object> conIds = new ArrayList<>();
            for (DynamicObject con : contracts) {
                conIds.add(con.getPkValue());
            }
            // contractIds is read by buildBillFilters in contract mode, and in project mode only
            // when the hide-contract flag is true.
            filterMap.put("contractIds", conIds);
        }

        //组织
        DynamicObjectCollection orgs = filterInfo.getDynamicObjectCollection("shkd_orgs");
        if (orgs != null && !orgs.isEmpty()) {
            List<Object> orgIds = new ArrayList<>();
            for (DynamicObject org : orgs) {
                orgIds.add(org.getPkValue());
            }
            // orgIds is later matched against "openorg" for the two cash bills and against "org"
            // for the other entities.
            filterMap.put("orgIds", orgIds);
        }

        //日期
        if (filterInfo.getDate("startdate") != null && filterInfo.getDate("stopdate") != null) {
            // Both dates must be set; with only one of them, neither key is put and the date
            // filter is dropped entirely. getDataFormat gets true for the start date and false for
            // the stop date. buildBillFilters then uses start as an inclusive and stop as an
            // exclusive bound on createtime.
            Date startdate = filterInfo.getDate("startdate");
            Date stopdate = filterInfo.getDate("stopdate");
            Object formStartDate = DateUtils.getDataFormat(startdate, true);
            filterMap.put("startdate", formStartDate);
            Object formStopDate = DateUtils.getDataFormat(stopdate, false);
            filterMap.put("stopdate", formStopDate);
        }

        //合同类型
        String conType = filterInfo.getString("shkd_contype");
        // The contract type is kept as a string and later compared for equality with the
        // contract's shkd_contracttype. Only the contract-mode filters read it.
        if (StringUtils.isNotEmpty(conType)) {
            filterMap.put("conType", conType);
        }

        return filterMap;

    }

    /**
     * desc:构建账单
     */
    public static DataSet queryBillData(DataSet dataSet, Map<String, Object> filterMap, String className, String entityName) {

        // Every alias that setSelectFields put in this thread's set for the current mode must come
        // out of the chosen builder, or the select steps below would name a missing column. So the
        // mode flags must not change after initalize.
        List<String> selectField;

        if (isContractRep()) {
            selectField = buildBillFieldsByCon(entityName);
        } else {
            selectField = buildBillFieldsByPro(entityName);
        }

        // An entity outside the eight known names fails before any query runs. In contract mode
        // buildBillFieldsByCon throws. In project mode buildBillFieldsByPro returns an empty list
        // and this call throws IllegalStateException.
        List<QFilter> billFilters = buildBillFilters(entityName, filterMap);

        // The select list is joined with commas into one string, the filters become an array, and
        // an empty order-by string is passed. className is handed through unchanged as the first
        // argument.
        DataSet resultDataSet = QueryServiceHelper.queryDataSet(className, entityName, String.join(",", selectField), billFilters.toArray(new QFilter[0]),
                "");

        // qData takes the result of each addField, select and union call below in turn;
        // resultDataSet is not used again.
        DataSet qData = resultDataSet;

        //构建实付,加付，未核销加付
        if ("cas_paybill".equals(entityName)) {
            // For payment bills, rows whose paymenttype biztype is '202' form a second stream.
            // qData still holds all rows, those rows included, so each '202' row reaches the union
            // twice. The biztype column exists because both builders alias paymenttype.biztype for
            // cas_paybill.
            DataSet filterLoss = qData.where("biztype = '202'");
            // Every other bill type's amount aliases from fieldMap become constant 0 columns, so
            // this stream carries all thirteen amount columns. For example, shkd_purinamount and
            // shkd_recamount read 0 here.
            for (String cType : getBillTypes()) {
                if (cType.equals(entityName)) {
                    // For the payment bill itself, only shkd_paidamount is named as a constant 0
                    // column. shkd_advpayamount and shkd_unverifipayamount are left as the query
                    // produced them.
                    filterLoss = filterLoss.addField("0", "shkd_paidamount");
                } else {
                    String[] fields = getFieldMap().get(cType);
                    for (String field : fields) {
                        filterLoss = filterLoss.addField("0", field);
                    }
                }
            }
            // Selecting the thread's set drops helper columns such as biztype, project and
            // shkd_contractinfo, and fixes the column order. Both halves take their array from the
            // same unchanged HashSet, so their columns line up for the union.
            filterLoss = filterLoss.select(getSelectFields().toArray(new String[0]));

            // The main stream mirrors the '202' stream: shkd_advpayamount and
            // shkd_unverifipayamount are named as 0 here. Across the two halves, each of the three
            // payment aliases is named 0 in exactly one half.
            for (String cType : getBillTypes()) {
                if (cType.equals(entityName)) {
                    qData = qData.addField("0", "shkd_advpayamount");
                    qData = qData.addField("0", "shkd_unverifipayamount");
                } else {
                    String[] leftfields = getFieldMap().get(cType);
                    for (String field : leftfields) {
                        qData = qData.addField("0", field);
                    }
                }
            }

            qData = qData.select(getSelectFields().toArray(new String[0]));
            // The '202' stream is appended under the main stream, so the payment bill contributes
            // its full row set plus the '202' rows again.
            qData = qData.union(filterLoss);

        } else if ("cas_recbill".equals(entityName)) {//构建实收,加收，未核销加收
            // The same two-stream split applies to receipt bills, using receivingtype biztype
            // '101'. Again every receipt row stays in qData, so '101' rows appear in both halves.
            DataSet filterLoss = qData.where("biztype = '101'");

            for (String cType : getBillTypes()) {
                if (cType.equals(entityName)) {
                    // In the '101' stream only shkd_receivedamount is named as 0; shkd_advamount
                    // and shkd_unverifiadvamount are left as queried.
                    filterLoss = filterLoss.addField("0", "shkd_receivedamount");
                } else {
                    String[] fields = getFieldMap().get(cType);
                    for (String field : fields) {
                        filterLoss = filterLoss.addField("0", field);
                    }
                }
            }

            filterLoss = filterLoss.select(getSelectFields().toArray(new String[0]));

            for (String cType : getBillTypes()) {
                if (cType.equals(entityName)) {
                    // In the main receipt stream, the advance and unverified-advance aliases are
                    // named 0 instead, leaving shkd_receivedamount as queried.
                    qData = qData.addField("0", "shkd_advamount");
                    qData = qData.addField("0", "shkd_unverifiadvamount");
                } else {
                    String[] leftfields = getFieldMap().get(cType);
                    for (String field : leftfields) {
                        qData = qData.addField("0", field);
                    }
                }
            }

            qData = qData.select(getSelectFields().toArray(new String[0]));
            // The '101' stream is appended under the main receipt stream.
            qData = qData.union(filterLoss);

        } else {
            // The other six bill types get a single stream. Only the other types' aliases are
            // padded with 0, and the bill's own aliases keep their queried values. For example,
            // for ar_finarbill, shkd_recamount and shkd_receivabletotal come from the query and
            // the other eleven amount columns are 0.
            for (String cType : getBillTypes()) {
                if (cType.equals(entityName)) {
                    continue;
                } else {
                    String[] fields = getFieldMap().get(cType);
                    for (String field : fields) {
                        qData = qData.addField("0", field);
                    }
                }
            }
            qData = qData.select(getSelectFields().toArray(new String[0]));
        }


        // A null dataSet returns this entity's rows alone. Otherwise the new rows are unioned onto
        // it, so results for several entities can be stacked by feeding each return value into the
        // next call. All inputs share the same select set, so the columns match.
        if (dataSet == null) {
            return qData;
        }

        dataSet = dataSet.union(qData);

        return dataSet;
    }


    /**
     * desc:账单过滤条件
     */
    public static List<QFilter> buildBillFilters(String entityName, Map<String, Object> filterMap) {

        // Conditions are added in a fixed order: date, status, then the project or contract
        // conditions, then organisation.
        List<QFilter> arrayList = new ArrayList<>();

        //日期
        if (filterMap.get("startdate") != null && filterMap.get("stopdate") != null) {
            // The start bound is inclusive and the stop bound exclusive. For example, bills
            // created exactly at the stop value are left out.
            arrayList.add(new QFilter("createtime", ">=", filterMap.get("startdate")));
            arrayList.add(new QFilter("createtime", "<", filterMap.get("stopdate")));
        }

        //账单类型
        String orgKey = "org";
        // The entity decides the status value and the organisation column. The two cash bills
        // require billstatus 'D' and filter organisations on openorg; the other six require 'C'
        // and keep org.
        switch (entityName) {
            case "cas_recbill":
            case "cas_paybill":
                arrayList.add(new QFilter("billstatus", "=", "D"));
                orgKey = "openorg";
                break;
            case "ar_finarbill":
            case "ap_finapbill":
            case "pm_purorderbill":
                arrayList.add(new QFilter("billstatus", "=", "C"));
                break;
            case "im_purinbill":
            case "im_saloutbill":
            case "sm_salorder":
                arrayList.add(new QFilter("billstatus", "=", "C"));
                break;
            default:
                // Any other name throws here. So the inner switches below, which have no default,
                // only ever see the eight listed names.
                throw new IllegalStateException("Unexpected value: " + entityName);
        }

        //项目,或合同
        if (isContractRep()) {
            // In contract mode each entity's contract sits on a different entry path (billentry,
            // detailentry or entry), so the same conditions are repeated once per path.
            switch (entityName) {
                case "pm_purorderbill":
                case "im_purinbill":
                case "sm_salorder":
                case "im_saloutbill":

                    // The cast matches the ArrayList that buildFilter stores. A caller that puts
                    // another List type under contractIds gets a ClassCastException here.
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("contractIds"))) {
                        arrayList.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    // Added on every contract-mode call, even when no contract was picked: rows
                    // whose contract reference equals 0 are excluded.
                    arrayList.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));

                    //负责人
                    if (filterMap.containsKey("creator")) {
                        // creator is matched against the contract's own creator. buildFilter never
                        // sets this key.
                        arrayList.add(new QFilter("billentry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    // The contract type filters on the contract's shkd_contracttype. The
                    // project-mode branches below do not read conType.
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        arrayList.add(new QFilter("billentry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                    break;
                // ap_finapbill keeps its lines under detailentry, so its conditions use that path.
                case "ap_finapbill":
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("contractIds"))) {
                        arrayList.add(new QFilter("detailentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    arrayList.add(new QFilter("detailentry.shkd_contractinfo", "<>", 0));
                    //负责人
                    if (filterMap.containsKey("creator")) {
                        arrayList.add(new QFilter("detailentry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        arrayList.add(new QFilter("detailentry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                    break;
                // The two cash bills and ar_finarbill keep their lines under entry.
                case "cas_paybill":
                case "ar_finarbill":
                case "cas_recbill":
                    if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("contractIds"))) {
                        arrayList.add(new QFilter("entry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                    }
                    arrayList.add(new QFilter("entry.shkd_contractinfo", "<>", 0));
                    //负责人
                    if (filterMap.containsKey("creator")) {
                        arrayList.add(new QFilter("entry.shkd_contractinfo.creator", "=", filterMap.get("creator")));
                    }
                    if (StringUtils.isNotEmpty((String) filterMap.get("conType"))) {
                        arrayList.add(new QFilter("entry.shkd_contractinfo.shkd_contracttype", "=", filterMap.get("conType")));
                    }
                    break;
            }

        } else {
            // In project mode the project on the entity's entry path is filtered, and rows whose
            // project reference equals 0 are always excluded. Contract conditions are added only
            // when the hide-contract flag is true, the same flag under which the builders and
            // setSelectFields add contract columns.
            switch (entityName) {
                case "pm_purorderbill":
                case "im_purinbill":
                case "sm_salorder":
                case "im_saloutbill":

                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("projectIds"))) {
                        arrayList.add(new QFilter("billentry.project", "in", filterMap.get("projectIds")));
                    }

                    arrayList.add(new QFilter("billentry.project", "<>", 0));

                    //负责人
                    if (filterMap.containsKey("creator")) {
                        // creator is matched against the project's creator, not the contract's.
                        arrayList.add(new QFilter("billentry.project.creator", "=", filterMap.get("creator")));
                    }

                    //相关方
                    if (filterMap.containsKey("shkd_project_stakeholders")) {
                        // This is a second, separate "in" condition on the same project field,
                        // read only for the four billentry entities. buildFilter never sets this
                        // key.
                        arrayList.add(new QFilter("billentry.project", "in", filterMap.get("shkd_project_stakeholders")));
                    }

                    //隐藏合同
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("contractIds"))) {
                            arrayList.add(new QFilter("billentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        // Under the flag, rows whose contract reference equals 0 are excluded even
                        // when no contracts were picked.
                        arrayList.add(new QFilter("billentry.shkd_contractinfo", "<>", 0));
                    }

                    break;
                // ap_finapbill uses detailentry for both project and contract and has no
                // stakeholder condition.
                case "ap_finapbill":
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("projectIds"))) {
                        arrayList.add(new QFilter("detailentry.project", "in", filterMap.get("projectIds")));
                    }
                    arrayList.add(new QFilter("detailentry.project", "<>", 0));

                    //负责人
                    if (filterMap.containsKey("creator")) {
                        arrayList.add(new QFilter("detailentry.project.creator", "=", filterMap.get("creator")));
                    }

                    //隐藏合同
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("contractIds"))) {
                            arrayList.add(new QFilter("detailentry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        arrayList.add(new QFilter("detailentry.shkd_contractinfo", "<>", 0));
                    }
                    break;
                // The cash bills and ar_finarbill use entry for both project and contract and have
                // no stakeholder condition.
                case "cas_paybill":
                case "ar_finarbill":
                case "cas_recbill":
                    if (filterMap.containsKey("projectIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("projectIds"))) {
                        arrayList.add(new QFilter("entry.project", "in", filterMap.get("projectIds")));
                    }

                    arrayList.add(new QFilter("entry.project", "<>", 0));

                    //负责人
                    if (filterMap.containsKey("creator")) {
                        arrayList.add(new QFilter("entry.project.creator", "=", filterMap.get("creator")));
                    }

                    //隐藏合同
                    if (isHideContract()) {
                        if (filterMap.containsKey("contractIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("contractIds"))) {
                            arrayList.add(new QFilter("entry.shkd_contractinfo", "in", filterMap.get("contractIds")));
                        }
                        arrayList.add(new QFilter("entry.shkd_contractinfo", "<>", 0));
                    }
                    break;
            }

        }

        //组织
        if (filterMap.containsKey("orgIds") && CollectionUtils.isNotEmpty((ArrayList) filterMap.get("orgIds"))) {
            // orgKey holds "openorg" or "org" as set by the status switch above. The cast follows
            // the same ArrayList rule as the other ID lists.
            arrayList.add(new QFilter(orgKey, "in", filterMap.get("orgIds")));
        }


        return arrayList;
    }


    /**
     * desc:构建账单查询字段(项目)
     */
    public static List<String> buildBillFieldsByPro(String entityName) {

        // Each entity's own amount columns are aliased to the names listed for it in fieldMap,
        // followed by project and project-group columns. Because the aliases are shared across
        // entities, rows from different bills line up after queryBillData pads the missing
        // amounts. This switch has no default, so an unknown entity gets an empty list.
        List<String> fieldStrings = new ArrayList<>();

        switch (entityName) {
            case "pm_purorderbill":
                fieldStrings.add("billentry.amountandtax as shkd_purbillamount");
                fieldStrings.add("billentry.project as project");
                fieldStrings.add("billentry.project.id as shkd_projectid");
                fieldStrings.add("billentry.project.number as shkd_projectcode");
                fieldStrings.add("billentry.project.longnumber as shkd_projectlongcode");
                fieldStrings.add("billentry.project.name as shkd_projectname");
                //项目分组信息
                fieldStrings.add("billentry.project.group.name as shkd_progroupname");
                fieldStrings.add("billentry.project.group.number as shkd_progroupnumber");
                fieldStrings.add("billentry.project.group.longnumber as shkd_progrouplongnum");
                // The CASE expression after this yields the group's parent, or the group's own id
                // when the parent is 0, so a top-level group is its own parent. For example, group
                // 7 under group 5 gives 5, and group 5 with parent 0 also gives 5.
                fieldStrings.add("billentry.project.group.id as shkd_progrouppid");
                //父Id
                fieldStrings.add(" Case When billentry.project.group.parent = 0 then billentry.project.group.id else billentry.project.group.parent end shkd_progroupparentid");

                // Contract columns are added only under the same flag that makes setSelectFields
                // expect them.
                if (isHideContract()) {
                    fieldStrings.add("billentry.shkd_contractinfo.id as shkd_conid");
                    fieldStrings.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                    fieldStrings.add("billentry.shkd_contractinfo.name as shkd_contractname");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }

                break;
            //采购入库
            case "im_purinbill":
                fieldStrings.add("billentry.amountandtax as shkd_purinamount");
                fieldStrings.add("billentry.project as project");
                fieldStrings.add("billentry.project.id as shkd_projectid");
                fieldStrings.add("billentry.project.number as shkd_projectcode");
                fieldStrings.add("billentry.project.longnumber as shkd_projectlongcode");
                fieldStrings.add("billentry.project.name as shkd_projectname");
                //项目分组信息
                fieldStrings.add("billentry.project.group.name as shkd_progroupname");
                fieldStrings.add("billentry.project.group.number as shkd_progroupnumber");
                fieldStrings.add("billentry.project.group.longnumber as shkd_progrouplongnum");
                fieldStrings.add("billentry.project.group.id as shkd_progrouppid");
                //父Id
                fieldStrings.add(" Case When billentry.project.group.parent = 0 then billentry.project.group.id else billentry.project.group.parent end shkd_progroupparentid");

                if (isHideContract()) {
                    fieldStrings.add("billentry.shkd_contractinfo.id as shkd_conid");
                    fieldStrings.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                    fieldStrings.add("billentry.shkd_contractinfo.name as shkd_contractname");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            case "sm_salorder":
                fieldStrings.add("billentry.amountandtax as shkd_saleamount");
                fieldStrings.add("billentry.project as project");
                fieldStrings.add("billentry.project.id as shkd_projectid");
                fieldStrings.add("billentry.project.number as shkd_projectcode");
                fieldStrings.add("billentry.project.longnumber as shkd_projectlongcode");
                fieldStrings.add("billentry.project.name as shkd_projectname");
                //项目分组信息
                fieldStrings.add("billentry.project.group.name as shkd_progroupname");
                fieldStrings.add("billentry.project.group.number as shkd_progroupnumber");
                fieldStrings.add("billentry.project.group.longnumber as shkd_progrouplongnum");
                fieldStrings.add("billentry.project.group.id as shkd_progrouppid");
                //父Id
                fieldStrings.add(" Case When billentry.project.group.parent = 0 then billentry.project.group.id else billentry.project.group.parent end shkd_progroupparentid");

                if (isHideContract()) {
                    fieldStrings.add("billentry.shkd_contractinfo.id as shkd_conid");
                    fieldStrings.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                    fieldStrings.add("billentry.shkd_contractinfo.name as shkd_contractname");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }

                break;
            case "im_saloutbill":
                fieldStrings.add("billentry.amountandtax as shkd_saleoutamount");
                fieldStrings.add("billentry.project as project");
                fieldStrings.add("billentry.project.id as shkd_projectid");
                fieldStrings.add("billentry.project.number as shkd_projectcode");
                fieldStrings.add("billentry.project.longnumber as shkd_projectlongcode");
                fieldStrings.add("billentry.project.name as shkd_projectname");
                //项目分组信息
                fieldStrings.add("billentry.project.group.name as shkd_progroupname");
                fieldStrings.add("billentry.project.group.number as shkd_progroupnumber");
                fieldStrings.add("billentry.project.group.longnumber as shkd_progrouplongnum");
                fieldStrings.add("billentry.project.group.id as shkd_progrouppid");
                //父Id
                fieldStrings.add(" Case When billentry.project.group.parent = 0 then billentry.project.group.id else billentry.project.group.parent end shkd_progroupparentid");

                if (isHideContract()) {
                    fieldStrings.add("billentry.shkd_contractinfo.id as shkd_conid");
                    fieldStrings.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                    fieldStrings.add("billentry.shkd_contractinfo.name as shkd_contractname");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fieldStrings.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }

                break;
            case "cas_paybill":
                // e_payableamt feeds two aliases, advance and paid, and e_unsettledamt feeds the
                // unverified alias. queryBillData decides per stream which of them are named 0.
                fieldStrings.add("entry.e_payableamt as shkd_advpayamount");
                fieldStrings.add("entry.e_unsettledamt as shkd_unverifipayamount");
                fieldStrings.add("entry.e_payableamt as shkd_paidamount");

                fieldStrings.add("entry.project as project");
                if (isHideContract()) {
                    fieldStrings.add("entry.shkd_contractinfo.id as shkd_conid");
                    fieldStrings.add("entry.shkd_contractinfo.number as shkd_contractnum");
                    fieldStrings.add("entry.shkd_contractinfo.name as shkd_contractname");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                // biztype is needed only by queryBillData's where step and is not in the select
                // set, so it disappears at the final select.
                fieldStrings.add("paymenttype.biztype as biztype");

                //项目字段
                fieldStrings.add("entry.project.id as shkd_projectid");
                fieldStrings.add("entry.project.number as shkd_projectcode");
                fieldStrings.add("entry.project.longnumber as shkd_projectlongcode");
                fieldStrings.add("entry.project.name as shkd_projectname");
                //项目分组信息
                fieldStrings.add("entry.project.group.name as shkd_progroupname");
                fieldStrings.add("entry.project.group.number as shkd_progroupnumber");
                fieldStrings.add("entry.project.group.longnumber as shkd_progrouplongnum");
                fieldStrings.add("entry.project.group.id as shkd_progrouppid");
                //父Id
                fieldStrings.add(" Case When entry.project.group.parent = 0 then entry.project.group.id else entry.project.group.parent end shkd_progroupparentid");
                break;
            case "ap_finapbill":
                // ap_finapbill contributes only its unsettled amount, under shkd_payableamount.
                fieldStrings.add("detailentry.unsettleamt as shkd_payableamount");
                fieldStrings.add("detailentry.project as project");

                fieldStrings.add("detailentry.project.id as shkd_projectid");
                fieldStrings.add("detailentry.project.number as shkd_projectcode");
                fieldStrings.add("detailentry.project.longnumber as shkd_projectlongcode");
                fieldStrings.add("detailentry.project.name as shkd_projectname");
                //项目分组信息
                fieldStrings.add("detailentry.project.group.name as shkd_progroupname");
                fieldStrings.add("detailentry.project.group.number as shkd_progroupnumber");
                fieldStrings.add("detailentry.project.group.longnumber as shkd_progrouplongnum");
                fieldStrings.add("detailentry.project.group.id as shkd_progrouppid");
                //父Id
                fieldStrings.add(" Case When detailentry.project.group.parent = 0 then detailentry.project.group.id else detailentry.project.group.parent end shkd_progroupparentid");

                if (isHideContract()) {
                    fieldStrings.add("detailentry.shkd_contractinfo.id as shkd_conid");
                    fieldStrings.add("detailentry.shkd_contractinfo.number as shkd_contractnum");
                    fieldStrings.add("detailentry.shkd_contractinfo.name as shkd_contractname");
                    fieldStrings.add("detailentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fieldStrings.add("detailentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fieldStrings.add("detailentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            case "cas_recbill":
                // e_receivableamt feeds the advance alias, and e_unsettledamt feeds both the
                // unverified-advance and the received alias.
                fieldStrings.add("entry.e_receivableamt as shkd_advamount");
                fieldStrings.add("entry.e_unsettledamt as shkd_unverifiadvamount");
                fieldStrings.add("entry.e_unsettledamt as shkd_receivedamount");
                fieldStrings.add("entry.project as project");

                // billstatus is returned unaliased for this entity only. It is not in the select
                // set, so it is dropped at the final select.
                fieldStrings.add("billstatus");
                fieldStrings.add("receivingtype.biztype as biztype");

                //项目字段
                fieldStrings.add("entry.project.id as shkd_projectid");
                fieldStrings.add("entry.project.number as shkd_projectcode");
                fieldStrings.add("entry.project.longnumber as shkd_projectlongcode");
                fieldStrings.add("entry.project.name as shkd_projectname");
                //项目分组信息
                fieldStrings.add("entry.project.group.name as shkd_progroupname");
                fieldStrings.add("entry.project.group.number as shkd_progroupnumber");
                fieldStrings.add("entry.project.group.longnumber as shkd_progrouplongnum");
                fieldStrings.add("entry.project.group.id as shkd_progrouppid");
                //父Id
                fieldStrings.add(" Case When entry.project.group.parent = 0 then entry.project.group.id else entry.project.group.parent end shkd_progroupparentid");

                if (isHideContract()) {
                    fieldStrings.add("entry.shkd_contractinfo.id as shkd_conid");
                    fieldStrings.add("entry.shkd_contractinfo.number as shkd_contractnum");
                    fieldStrings.add("entry.shkd_contractinfo.name as shkd_contractname");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }
                break;
            case "ar_finarbill":
                // ar_finarbill maps e_recamount and e_unsettleamt to its two aliases listed in
                // fieldMap.
                fieldStrings.add("entry.e_recamount as shkd_recamount");
                fieldStrings.add("entry.e_unsettleamt as shkd_receivabletotal");
                fieldStrings.add("entry.project as project");

                //项目字段
                fieldStrings.add("entry.project.id as shkd_projectid");
                fieldStrings.add("entry.project.number as shkd_projectcode");
                fieldStrings.add("entry.project.longnumber as shkd_projectlongcode");
                fieldStrings.add("entry.project.name as shkd_projectname");
                //项目分组信息
                fieldStrings.add("entry.project.group.name as shkd_progroupname");
                fieldStrings.add("entry.project.group.number as shkd_progroupnumber");
                fieldStrings.add("entry.project.group.longnumber as shkd_progrouplongnum");
                fieldStrings.add("entry.project.group.id as shkd_progrouppid");
                //父Id
                fieldStrings.add(" Case When entry.project.group.parent = 0 then entry.project.group.id else entry.project.group.parent end shkd_progroupparentid");

                if (isHideContract()) {
                    fieldStrings.add("entry.shkd_contractinfo.id as shkd_conid");
                    fieldStrings.add("entry.shkd_contractinfo.number as shkd_contractnum");
                    fieldStrings.add("entry.shkd_contractinfo.name as shkd_contractname");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                    fieldStrings.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");
                }

                break;
        }

        return fieldStrings;
    }


    /**
     * desc:构建账单查询字段(合同)
     */
    public static List<String> buildBillFieldsByCon(String entityName) {

        // Every case returns the contract reference and its id, number, name, type, amount and
        // framework flag, plus shkd_contractid, begin date and end date. These are all nine
        // contract columns that setSelectFields names in contract mode. Unlike the project
        // builder, an unknown entity throws here.
        List<String> fieldStrings = new ArrayList<>();

        switch (entityName) {
            case "pm_purorderbill":
                fieldStrings.add("billentry.amountandtax as shkd_purbillamount");
                fieldStrings.add("billentry.shkd_contractinfo as shkd_contractinfo");
                fieldStrings.add("billentry.shkd_contractinfo.id as shkd_conid");
                fieldStrings.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                fieldStrings.add("billentry.shkd_contractinfo.name as shkd_contractname");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");

                fieldStrings.add("billentry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_enddate as shkd_enddate");

                break;
            //采购入库
            case "im_purinbill":
                fieldStrings.add("billentry.amountandtax as shkd_purinamount");
                fieldStrings.add("billentry.shkd_contractinfo as shkd_contractinfo");
                fieldStrings.add("billentry.shkd_contractinfo.id as shkd_conid");
                fieldStrings.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                fieldStrings.add("billentry.shkd_contractinfo.name as shkd_contractname");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");

                fieldStrings.add("billentry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_enddate as shkd_enddate");

                break;
            case "sm_salorder":
                fieldStrings.add("billentry.amountandtax as shkd_saleamount");
                fieldStrings.add("billentry.shkd_contractinfo as shkd_contractinfo");
                fieldStrings.add("billentry.shkd_contractinfo.id as shkd_conid");
                fieldStrings.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                fieldStrings.add("billentry.shkd_contractinfo.name as shkd_contractname");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");

                fieldStrings.add("billentry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_enddate as shkd_enddate");

                break;
            case "im_saloutbill":
                fieldStrings.add("billentry.amountandtax as shkd_saleoutamount");
                fieldStrings.add("billentry.shkd_contractinfo as shkd_contractinfo");

                fieldStrings.add("billentry.shkd_contractinfo.id as shkd_conid");
                fieldStrings.add("billentry.shkd_contractinfo.number as shkd_contractnum");
                fieldStrings.add("billentry.shkd_contractinfo.name as shkd_contractname");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");

                fieldStrings.add("billentry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fieldStrings.add("billentry.shkd_contractinfo.shkd_enddate as shkd_enddate");

                break;
            case "cas_paybill":
                fieldStrings.add("entry.e_payableamt as shkd_advpayamount");
                fieldStrings.add("entry.e_unsettledamt as shkd_unverifipayamount");
                fieldStrings.add("entry.e_payableamt as shkd_paidamount");

                fieldStrings.add("entry.shkd_contractinfo as shkd_contractinfo");
                fieldStrings.add("entry.shkd_contractinfo.id as shkd_conid");
                fieldStrings.add("entry.shkd_contractinfo.number as shkd_contractnum");
                fieldStrings.add("entry.shkd_contractinfo.name as shkd_contractname");
                fieldStrings.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fieldStrings.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fieldStrings.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");

                // biztype serves the payment bill's '202' split and is dropped by the final
                // select.
                fieldStrings.add("paymenttype.biztype as biztype");

                fieldStrings.add("entry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fieldStrings.add("entry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fieldStrings.add("entry.shkd_contractinfo.shkd_enddate as shkd_enddate");

                break;
            case "ap_finapbill":
                fieldStrings.add("detailentry.unsettleamt as shkd_payableamount");
                // The project is selected here too, but it is not in the contract-mode select set,
                // so it is dropped.
                fieldStrings.add("detailentry.project as project");

                fieldStrings.add("detailentry.shkd_contractinfo as shkd_contractinfo");
                fieldStrings.add("detailentry.shkd_contractinfo.id as shkd_conid");
                fieldStrings.add("detailentry.shkd_contractinfo.number as shkd_contractnum");
                fieldStrings.add("detailentry.shkd_contractinfo.name as shkd_contractname");
                fieldStrings.add("detailentry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fieldStrings.add("detailentry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fieldStrings.add("detailentry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");

                fieldStrings.add("detailentry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fieldStrings.add("detailentry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fieldStrings.add("detailentry.shkd_contractinfo.shkd_enddate as shkd_enddate");
                break;
            case "cas_recbill":
                fieldStrings.add("entry.e_receivableamt as shkd_advamount");
                fieldStrings.add("entry.e_unsettledamt as shkd_unverifiadvamount");
                fieldStrings.add("entry.e_unsettledamt as shkd_receivedamount");

                // billstatus and biztype are read for the receipt bill; only biztype is used, by
                // the '101' split.
                fieldStrings.add("billstatus");
                fieldStrings.add("receivingtype.biztype as biztype");

                fieldStrings.add("entry.shkd_contractinfo as shkd_contractinfo");
                fieldStrings.add("entry.shkd_contractinfo.id as shkd_conid");
                fieldStrings.add("entry.shkd_contractinfo.number as shkd_contractnum");
                fieldStrings.add("entry.shkd_contractinfo.name as shkd_contractname");
                fieldStrings.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fieldStrings.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fieldStrings.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");

                fieldStrings.add("entry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fieldStrings.add("entry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fieldStrings.add("entry.shkd_contractinfo.shkd_enddate as shkd_enddate");

                break;
            case "ar_finarbill":
                fieldStrings.add("entry.e_recamount as shkd_recamount");
                fieldStrings.add("entry.e_unsettleamt as shkd_receivabletotal");
                fieldStrings.add("entry.shkd_contractinfo as shkd_contractinfo");

                fieldStrings.add("entry.shkd_contractinfo.id as shkd_conid");
                fieldStrings.add("entry.shkd_contractinfo.number as shkd_contractnum");
                fieldStrings.add("entry.shkd_contractinfo.name as shkd_contractname");
                fieldStrings.add("entry.shkd_contractinfo.shkd_contracttype as shkd_contracttype");
                fieldStrings.add("entry.shkd_contractinfo.shkd_contractamount as shkd_amountsum");
                fieldStrings.add("entry.shkd_contractinfo.shkd_frameworkcontract as shkd_frameworkcontract");

                fieldStrings.add("entry.shkd_contractinfo.shkd_contractid as shkd_contractid");
                fieldStrings.add("entry.shkd_contractinfo.shkd_begindate as shkd_begindate");
                fieldStrings.add("entry.shkd_contractinfo.shkd_enddate as shkd_enddate");
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + entityName);
        }
        return fieldStrings;
    }


    /**
     * desc:账单类型
     */
    public static Set<String> getBillTypes() {
        // Returns the shared static set itself. Before setBillTypes has run it is empty, and
        // queryBillData then pads no columns.
        return billTypes;
    }

    /**
     * desc:构建所有账单类型列表
     */
    public static void setBillTypes() {
        // These are the same eight names that buildBillFilters accepts. HashSet iteration does not
        // follow the add order, but only the final select fixes the column order, so the padding
        // order does not matter.
        billTypes.add("im_purinbill");
        billTypes.add("pm_purorderbill");
        billTypes.add("sm_salorder");
        billTypes.add("im_saloutbill");
        billTypes.add("cas_paybill");
        billTypes.add("ap_finapbill");
        billTypes.add("ar_finarbill");
        billTypes.add("cas_recbill");
    }

    /**
     * desc:查询字段列表
     */
    public static Set<String> getSelectFields() {
        // Returns this thread's own set, created empty on its first access from the thread. The
        // caller gets the live set, so setSelectFields fills it in place.
        return selectFields.get();
    }

    /**
     * The set is cleared first so a change of mode on the same thread does not leave the other
     * mode's columns. For example, a project run followed by a contract run would otherwise still
     * select shkd_projectcode, which the contract builders never produce.
     */
    public static void setSelectFields() {
        Set<String> selectFields = getSelectFields();
        selectFields.clear();
        if (isContractRep()) {
            // Contract mode names nine contract columns, each produced by every case of
            // buildBillFieldsByCon.
            selectFields.add("shkd_conid");
            selectFields.add("shkd_contractnum");
            selectFields.add("shkd_contractname");
            selectFields.add("shkd_contracttype");
            selectFields.add("shkd_frameworkcontract");

            selectFields.add("shkd_contractid");
            selectFields.add("shkd_begindate");
            selectFields.add("shkd_enddate");
            selectFields.add("shkd_amountsum");

        } else {
            // Project mode adds six contract columns only when the flag is true, then four project
            // and five project-group columns. Each of these comes from every case of
            // buildBillFieldsByPro, except that the cash payment case emits no group columns
            // beyond the same five.
            if (isHideContract()) {
                selectFields.add("shkd_conid");
                selectFields.add("shkd_contractnum");
                selectFields.add("shkd_contractname");
                selectFields.add("shkd_contracttype");
                selectFields.add("shkd_frameworkcontract");
                selectFields.add("shkd_amountsum");
            }

            selectFields.add("shkd_projectcode");
            selectFields.add("shkd_projectlongcode");
            selectFields.add("shkd_projectname");
            selectFields.add("shkd_projectid");

            //项目分组字段
            selectFields.add("shkd_progroupname");
            selectFields.add("shkd_progroupnumber");
            selectFields.add("shkd_progrouplongnum");
            selectFields.add("shkd_progrouppid");
            selectFields.add("shkd_progroupparentid");
        }


        // The thirteen amount aliases are added in both modes. setAmountFields must have run
        // first, or every amount column would be dropped at the final select.
        selectFields.addAll(getAmountFields());

    }


    /**
     * desc:获取各单据字段
     */
    public static Map<String, String[]> getFieldMap() {
        // Returns the live static map, keyed by entity name, whose arrays list the amount aliases
        // that entity's own query yields.
        return fieldMap;
    }

    /**
     * desc:设置各单据字段
     */
    public static void setFieldMap() {

        // The names here must match the builders' aliases exactly, because queryBillData creates
        // constant 0 columns under them for every other entity.
        fieldMap.put("im_purinbill", new String[]{"shkd_purinamount"});
        fieldMap.put("pm_purorderbill", new String[]{"shkd_purbillamount"});
        fieldMap.put("sm_salorder", new String[]{"shkd_saleamount"});
        fieldMap.put("im_saloutbill", new String[]{"shkd_saleoutamount"});

        // The payment bill lists three aliases, but two of them come from the same source column
        // in both builders.
        fieldMap.put("cas_paybill", new String[]{"shkd_advpayamount", "shkd_unverifipayamount", "shkd_paidamount"});
        fieldMap.put("ap_finapbill", new String[]{"shkd_payableamount"});

        fieldMap.put("ar_finarbill", new String[]{"shkd_recamount", "shkd_receivabletotal"});
        fieldMap.put("cas_recbill", new String[]{"shkd_advamount", "shkd_unverifiadvamount", "shkd_receivedamount"});
    }

    /**
     * desc:金额字段
     */
    public static Set<String> getAmountFields() {
        // Returns the live static set. setSelectFields copies its members, so it must be filled
        // before that call.
        return amountFields;
    }

    /**
     * desc:构造金额字段
     */
    public static void setAmountFields() {

        // These thirteen aliases are the union of all fieldMap arrays. An alias added to a builder
        // and to fieldMap must also be added here, or the final select drops it.
        amountFields.add("shkd_purinamount");
        amountFields.add("shkd_purbillamount");
        amountFields.add("shkd_saleamount");
        amountFields.add("shkd_saleoutamount");

        amountFields.add("shkd_advpayamount");
        amountFields.add("shkd_unverifipayamount");
        amountFields.add("shkd_paidamount");
        amountFields.add("shkd_payableamount");

        amountFields.add("shkd_advamount");
        amountFields.add("shkd_unverifiadvamount");
        amountFields.add("shkd_receivedamount");

        amountFields.add("shkd_recamount");
        amountFields.add("shkd_receivabletotal");
    }

    /**
     * These flags, like the select fields, are kept per thread, so a report run on another thread
     * does not change them. They are read by the field, filter and select builders, so they must
     * not change between initalize and the end of a report run.
     */
    public static boolean isHideContract() {
        return hideContract.get();
    }

    /**
     * The value stays on this thread until it is set again; a fresh thread starts with false. A
     * run that skips this setter inherits whatever an earlier run on the same thread left.
     */
    public static void setHideContract(boolean hideContract) {
        CustomRepListCommonHelper.hideContract.set(hideContract);
    }

    /**
     * true selects the contract builders and the contract-mode filters and select set, in place of
     * the project ones.
     */
    public static boolean isContractRep() {
        return contractRep.get();
    }

    /**
     * Like the other flag, this must be set before initalize, because setSelectFields reads it
     * when filling the thread's select set.
     */
    public static void setContractRep(boolean contractRep) {
        CustomRepListCommonHelper.contractRep.set(contractRep);
    }
}
