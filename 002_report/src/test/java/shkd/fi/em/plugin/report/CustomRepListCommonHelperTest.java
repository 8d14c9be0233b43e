/*
 * Checks CustomRepListCommonHelper as the report host drives it: buildFilter turns a FilterInfo
 * into a filter map, and queryBillData unions the eight bill types through ReportData.run. Each
 * test starts from a cleared DataStore refilled by a new ReportData, so the eight base bills with
 * amounts 10 to 80 are present unless a test clears the store again. Most checks sum one amount
 * column over all rows and compare with compareTo, so the scale of the result does not matter.
 * Other checks read single rows, whose order follows ReportData.TYPES.
 */
package shkd.fi.em.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static shkd.fi.em.plugin.report.ReportData.at;
import static shkd.fi.em.plugin.report.ReportData.march;
import static shkd.fi.em.plugin.report.ReportData.run;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.servicehelper.DataStore;

class CustomRepListCommonHelperTest {

    private ReportData data;

    @BeforeEach
    void storeBills() {
        // Clearing must come first, because ReportData saves its objects while it is constructed;
        // clearing after it would leave the store empty.
        DataStore.clear();
        data = new ReportData();
    }

    private static BigDecimal sum(List<Row> rows, String column) {
        // Each cell goes through toString, so an Integer zero used as padding and a BigDecimal
        // amount both parse; an empty list gives ZERO.
        return rows.stream().map(row -> new BigDecimal(row.get(column).toString())).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** Ids as buildFilter puts them. */
    private static ArrayList<Object> ids(DynamicObject object) {
        return new ArrayList<>(Arrays.asList(object.getPkValue()));
    }

    private static DynamicObjectCollection list(DynamicObject... objects) {
        // Multi-select filter values are given here as a DynamicObjectCollection of the chosen
        // objects.
        DynamicObjectCollection collection = new DynamicObjectCollection(new DynamicObjectType("list"));
        collection.addAll(Arrays.asList(objects));
        return collection;
    }

    @Test
    void reportFilterBecomesFilterMap() {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("shkd_projects", list(data.project1, data.project2));
        filter.addFilterItem("shkd_contracts", list(data.contract1));
        filter.addFilterItem("shkd_orgs", list(data.org1));
        // The times are there on purpose: the expected map has startdate cut to midnight of the
        // 5th and stopdate moved to midnight of the 21st, the exclusive end of the last chosen
        // day.
        filter.addFilterItem("startdate", at("2026-03-05 14:30"));
        filter.addFilterItem("stopdate", at("2026-03-20 10:00"));
        filter.addFilterItem("shkd_contype", "sale");

        Map<String, Object> map = CustomRepListCommonHelper.buildFilter(filter);

        assertEquals(Arrays.asList(data.project1.getPkValue(), data.project2.getPkValue()), map.get("projectIds"));
        assertEquals(Arrays.asList(data.contract1.getPkValue()), map.get("contractIds"));
        assertEquals(Arrays.asList(data.org1.getPkValue()), map.get("orgIds"));
        assertEquals(at("2026-03-05 00:00"), map.get("startdate"));
        assertEquals(at("2026-03-21 00:00"), map.get("stopdate"));
        assertEquals("sale", map.get("conType"));
        // A filter with no items must give a map with no keys at all.
        assertTrue(CustomRepListCommonHelper.buildFilter(new FilterInfo()).isEmpty());
    }

    @Test
    void projectViewUnionsEveryBillType() {
        List<Row> rows = run(false, false, march());

        // six plain rows, and the '202' pay row and '101' receipt row twice each
        assertEquals(10, rows.size());
        String[] amounts = {"shkd_purbillamount", "shkd_purinamount", "shkd_saleamount", "shkd_saleoutamount",
                "shkd_payableamount", "shkd_recamount", "shkd_paidamount", "shkd_receivedamount"};
        // Amount column i belongs to TYPES[i], whose base bill holds 10*(i+1). paidamount still
        // sums to 70 and receivedamount to 80 because the extra pay and receipt copies carry 0 in
        // those columns.
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(0, new BigDecimal(10 * (i + 1)).compareTo(sum(rows, amounts[i])), amounts[i]);
        }
        // Row 0 is the purchase order, the first type queried, on project 1 in top group G01; row
        // 1 is the stock receipt on project 2 in sub group G0101.
        Row order = rows.get(0);
        assertEquals("P1", order.get("shkd_projectcode"));
        assertEquals("Group", order.get("shkd_progroupname"));
        // a top group is its own parent, a sub group takes its parent
        assertEquals(data.group.getPkValue(), order.get("shkd_progroupparentid"));
        assertEquals(data.group.getPkValue(), rows.get(1).get("shkd_progroupparentid"));
        // The project view has no contract column, so reading one throws.
        assertThrows(IllegalArgumentException.class, () -> order.get("shkd_contractnum"));
    }

    @Test
    void contractViewAndContractColumns() throws InterruptedException {
        Map<String, Object> filterMap = march();
        filterMap.put("contractIds", ids(data.contract1));
        filterMap.put("conType", "sale");
        List<Row> rows = run(true, false, filterMap);

        // order, sales order, payable and the pay bill twice, all on contract 1
        assertEquals(5, rows.size());
        // The contract columns come from contract 1 itself: its number C1, its shkd_contractid X1
        // and its end date.
        assertTrue(rows.stream().allMatch(row -> "C1".equals(row.get("shkd_contractnum"))
                && "X1".equals(row.get("shkd_contractid")) && at("2026-12-31 00:00").equals(row.get("shkd_enddate"))));
        // The contract view has no project code column.
        assertThrows(IllegalArgumentException.class, () -> rows.get(0).get("shkd_projectcode"));

        // a project-view run on another thread between this run's initalize and its queries
        CustomRepListCommonHelper.initalize();
        // The other thread switches to the project view with hidden contracts. The assertion below
        // holds only if that switch does not reach this thread's query, which still expects the
        // contract view set by the run above.
        Thread other = new Thread(() -> run(false, true, march()));
        other.start();
        // join makes the other run finish before this thread queries, so the interleaving is
        // fixed.
        other.join();
        List<Row> orders = new ArrayList<>();
        CustomRepListCommonHelper.queryBillData(null, filterMap, "report", "pm_purorderbill").forEach(orders::add);
        assertEquals("X1", orders.get(0).get("shkd_contractid"));

        // With hideContract true, the project view is still expected to give ten rows, and row 0
        // is expected to carry both its project code and contract 1's name.
        List<Row> projectRows = run(false, true, march());
        assertEquals(10, projectRows.size());
        assertEquals("Contract 1", projectRows.get(0).get("shkd_contractname"));
        assertEquals("P1", projectRows.get(0).get("shkd_projectcode"));
    }

    @Test
    void payAndReceiptRowsSplitOnBizType() {
        // Only the payment and receiving types, project 1 with its group, and org 1 are kept, so
        // the three bills below are the only rows and none of them has a contract.
        DataStore.clear();
        DataStore.save(data.payType201, data.payType202, data.recType101, data.project1, data.group, data.org1);
        DynamicObject other = data.bill("cas_paybill", null, data.org1, at("2026-03-02 00:00"), data.project1, null, new BigDecimal("5"));
        // The first bill is switched from the default 202 payment type to 201.
        other.set("paymenttype", data.payType201);
        data.bill("cas_paybill", null, data.org1, at("2026-03-02 00:00"), data.project1, null, new BigDecimal("7"));
        data.bill("cas_recbill", null, data.org1, at("2026-03-02 00:00"), data.project1, null, new BigDecimal("9"));

        List<Row> rows = run(false, false, march());

        // A pay row is kept when it has a paid or an advance amount, and it is rendered as
        // advance/unverified/paid.
        List<String> pays = rows.stream().filter(row -> !"0".equals(row.get("shkd_paidamount").toString())
                        || !"0".equals(row.get("shkd_advpayamount").toString()))
                .map(row -> row.get("shkd_advpayamount") + "/" + row.get("shkd_unverifipayamount") + "/" + row.get("shkd_paidamount"))
                .collect(Collectors.toList());
        // the 201 bill once, the 202 bill as its full copy and its zero-paid copy
        assertEquals(Arrays.asList("0/0/5", "0/0/7", "7/7/0"), pays);
        List<String> recs = rows.stream().filter(row -> !"0".equals(row.get("shkd_receivedamount").toString())
                        || !"0".equals(row.get("shkd_advamount").toString()))
                .map(row -> row.get("shkd_advamount") + "/" + row.get("shkd_unverifiadvamount") + "/" + row.get("shkd_receivedamount"))
                .collect(Collectors.toList());
        // The 101 receipt splits the same way: once with 9 received, and once as an advance of 9
        // with 9 unverified.
        assertEquals(Arrays.asList("0/0/9", "9/9/0"), recs);
    }

    @Test
    void everyTypeIsPaddedToOneColumnSet() {
        List<Row> rows = run(false, false, march());
        // nine project columns and thirteen amounts on every row; another type's amounts are 0
        assertEquals(22, CustomRepListCommonHelper.getSelectFields().size());
        for (Row row : rows) {
            // Reading every select field on every row is the check itself, since a missing column
            // makes Row.get throw.
            CustomRepListCommonHelper.getSelectFields().forEach(row::get);
        }
        for (String column : CustomRepListCommonHelper.getAmountFields()) {
            if (!"shkd_purbillamount".equals(column)) {
                // The expected value is the Integer 0, so the padded cell must equal Integer 0; a
                // BigDecimal zero would not.
                assertEquals(0, rows.get(0).get(column), column);
            }
        }
    }

    @Test
    void filtersPerBillType() {
        DynamicObject proj = data.project1;
        // Each added bill differs from a counted bill in one point: status B, status C on a cash
        // bill, org 2, no project, or a create time on either side of March.
        data.bill("pm_purorderbill", "B", data.org1, at("2026-03-03 00:00"), proj, data.contract1, new BigDecimal("101"));
        data.bill("cas_paybill", "C", data.org1, at("2026-03-03 00:00"), proj, data.contract1, new BigDecimal("102"));
        data.bill("cas_paybill", null, data.org2, at("2026-03-03 00:00"), proj, data.contract1, new BigDecimal("103"));
        data.bill("ar_finarbill", null, data.org1, at("2026-03-03 00:00"), null, data.contract1, new BigDecimal("104"));
        data.bill("im_purinbill", null, data.org1, at("2026-03-31 23:59"), proj, data.contract1, new BigDecimal("105"));
        data.bill("im_purinbill", null, data.org1, at("2026-04-01 00:00"), proj, data.contract1, new BigDecimal("106"));
        data.bill("im_purinbill", null, data.org1, at("2026-02-28 23:59"), proj, data.contract1, new BigDecimal("107"));

        Map<String, Object> filterMap = march();
        filterMap.put("orgIds", ids(data.org1));
        List<Row> rows = run(false, false, filterMap);
        // draft order, cash bill in status C, other org, no project and the bills outside the
        // half-open range are left out; the last minute of the stop day is in
        assertEquals(0, new BigDecimal("125").compareTo(sum(rows, "shkd_purinamount")));
        // Only the base order of 10 counts, not the draft 101; likewise paid 70 leaves out 102 and
        // org 2's 103, and receivables of 60 leave out 104.
        assertEquals(0, new BigDecimal("10").compareTo(sum(rows, "shkd_purbillamount")));
        assertEquals(0, new BigDecimal("70").compareTo(sum(rows, "shkd_paidamount")));
        assertEquals(0, new BigDecimal("60").compareTo(sum(rows, "shkd_recamount")));

        filterMap = march();
        filterMap.put("projectIds", ids(data.project2));
        // Of the stock receipts, only the base one of 20 is on project 2.
        assertEquals(0, new BigDecimal("20").compareTo(sum(run(false, false, filterMap), "shkd_purinamount")));

        // creator: only project 1 has one; stakeholders narrow the four order and stock types
        filterMap = march();
        filterMap.put("creator", data.user.getPkValue());
        filterMap.put("shkd_project_stakeholders", ids(data.project2));
        rows = run(false, false, filterMap);
        // The base purchase order is on project 1, whose creator matches but which is not a
        // stakeholder, so nothing remains. The payable is not one of the narrowed types and keeps
        // its 50.
        assertEquals(0, sum(rows, "shkd_purbillamount").signum());
        assertEquals(0, new BigDecimal("50").compareTo(sum(rows, "shkd_payableamount")));

        // the contract view drops rows without a contract, and filters on the contract's creator
        data.bill("ap_finapbill", null, data.org1, at("2026-03-03 00:00"), proj, null, new BigDecimal("108"));
        filterMap = march();
        filterMap.put("creator", data.user.getPkValue());
        // Here the creator is taken from the contract. Contract 1 has one and contract 2 has none,
        // so the base bills on contract 2 drop out.
        rows = run(true, false, filterMap);
        // Payable 108 has no contract and is dropped, which leaves 50. The only receipt counted is
        // the 105 one, because the base receipt is on contract 2.
        assertEquals(0, new BigDecimal("50").compareTo(sum(rows, "shkd_payableamount")));
        assertEquals(0, new BigDecimal("105").compareTo(sum(rows, "shkd_purinamount")));
        assertTrue(rows.stream().allMatch(row -> "C1".equals(row.get("shkd_contractnum"))));
    }

    @Test
    void unknownEntityNameThrows() {
        CustomRepListCommonHelper.initalize();
        // bd_material is not one of ReportData.TYPES, and the query is expected to throw rather
        // than return rows.
        assertThrows(IllegalStateException.class,
                () -> CustomRepListCommonHelper.queryBillData(null, march(), "report", "bd_material"));
    }
}
