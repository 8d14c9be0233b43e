/*
 * Builds the report's test data and replays the host's query loop. Each ReportData instance saves
 * its master data into the shared DataStore, and its constructor also saves one bill per type, so
 * callers clear the store before creating one. bill gives every type the same shape, so the helper
 * finds the amount in whichever column a type reads. run sets the view flags, calls initalize, and
 * passes each type's query the DataSet returned by the one before.
 */
package shkd.fi.em.plugin.report;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

/**
 * Bills of the eight types that the report reads, stored as the host would hold them, and the
 * report host's loop over the bill types.
 */
public class ReportData {

    /**
     * The order matters: the constructor derives amounts and the project and contract placement
     * from each index, and run queries the types in this order, which fixes the order of the
     * result rows.
     */
    public static final String[] TYPES = {"pm_purorderbill", "im_purinbill", "sm_salorder", "im_saloutbill",
            "ap_finapbill", "ar_finarbill", "cas_paybill", "cas_recbill"};

    public final DynamicObject org1 = save("bos_org", "number", "ORG1");
    public final DynamicObject org2 = save("bos_org", "number", "ORG2");
    public final DynamicObject user = save("bos_user", "name", "Li");
    public final DynamicObject group = save("bd_projectgroup", "number", "G01", "name", "Group", "longnumber", "G01");
    /**
     * The sub group's long number extends its parent's and it points at group; the top group has
     * no parent.
     */
    public final DynamicObject subGroup = save("bd_projectgroup", "number", "G0101", "name", "Sub", "longnumber", "G01.G0101", "parent", group);
    /**
     * Only project 1 and contract 1 have a creator, which the creator filter tests rely on.
     */
    public final DynamicObject project1 = save("bd_project", "number", "P1", "name", "Project 1", "longnumber", "P1", "group", group, "creator", user);
    public final DynamicObject project2 = save("bd_project", "number", "P2", "name", "Project 2", "longnumber", "P2", "group", subGroup);
    public final DynamicObject contract1 = save("shkd_contractinfo", "number", "C1", "name", "Contract 1", "shkd_contracttype", "sale",
            "shkd_contractamount", new BigDecimal("1000"), "shkd_frameworkcontract", false, "shkd_contractid", "X1",
            "shkd_begindate", at("2026-01-01 00:00"), "shkd_enddate", at("2026-12-31 00:00"), "creator", user);
    public final DynamicObject contract2 = save("shkd_contractinfo", "number", "C2", "name", "Contract 2", "shkd_contracttype", "buy",
            "shkd_contractamount", new BigDecimal("500"), "shkd_frameworkcontract", true, "shkd_contractid", "X2");
    /**
     * Every bill points at payment type 202 and receiving type 101; 201 is used only when a test
     * switches a bill to it.
     */
    public final DynamicObject payType202 = save("cas_paymenttype", "biztype", "202");
    public final DynamicObject payType201 = save("cas_paymenttype", "biztype", "201");
    public final DynamicObject recType101 = save("cas_receivingtype", "biztype", "101");

    /** One audited bill of each type in March 2026, amounts 10 to 80 in the order of TYPES,
     * project 1 and contract 1 on the even places, project 2 and contract 2 on the odd ones. */
    public ReportData() {
        for (int i = 0; i < TYPES.length; i++) {
            // An even index takes project 1 and contract 1; for example, index 6, cas_paybill,
            // gets project 1, contract 1 and amount 70.
            boolean first = i % 2 == 0;
            bill(TYPES[i], null, org1, at("2026-03-10 09:00"), first ? project1 : project2, first ? contract1 : contract2,
                    new BigDecimal(10 * (i + 1)));
        }
    }

    public static DynamicObject save(String entity, Object... values) {
        DynamicObject object = new DynamicObject(entity);
        // Values come as name/value pairs; an odd count reads past the array end, and a name that
        // is not a String fails the cast.
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        DataStore.save(object);
        return object;
    }

    /** A bill with one entry row; status null means the type's audited status. */
    public DynamicObject bill(String type, String status, DynamicObject org, Date created, DynamicObject project,
                              DynamicObject contract, BigDecimal amount) {
        boolean cash = type.startsWith("cas_");
        // Bill numbers join type and amount, for example cas_paybill70. The default status is D
        // for cash bills and C for the rest, and cash bills keep the org in openorg.
        DynamicObject bill = save(type, "billno", type + amount, "billstatus", status != null ? status : cash ? "D" : "C",
                cash ? "openorg" : "org", org, "createtime", created,
                "paymenttype", payType202, "receivingtype", recType101);
        // ap_ bills use detailentry, ar_ and cas_ bills use entry, and the rest use billentry.
        String entry = type.startsWith("ap_") ? "detailentry" : type.startsWith("ar_") || cash ? "entry" : "billentry";
        DynamicObject row = bill.getDynamicObjectCollection(entry).addNew();
        // Every amount field gets the same value, so whichever one the report reads for this type
        // yields the bill's amount.
        for (String field : new String[]{"amountandtax", "unsettleamt", "e_payableamt", "e_unsettledamt", "e_receivableamt",
                "e_recamount", "e_unsettleamt"}) {
            row.set(field, amount);
        }
        row.set("project", project);
        row.set("shkd_contractinfo", contract);
        // The bill is saved again now that its entry row and links are set.
        DataStore.save(bill);
        return bill;
    }

    /** What the report host does: every bill type queried and unioned into one DataSet. */
    public static List<Row> run(boolean contractView, boolean hideContract, Map<String, Object> filterMap) {
        // The flags are set before initalize, the same order the tests keep when they call
        // initalize themselves.
        CustomRepListCommonHelper.setContractRep(contractView);
        CustomRepListCommonHelper.setHideContract(hideContract);
        CustomRepListCommonHelper.initalize();
        // Null for the first type; each later call receives the union built so far.
        DataSet dataSet = null;
        for (String type : TYPES) {
            dataSet = CustomRepListCommonHelper.queryBillData(dataSet, filterMap, "report", type);
        }
        List<Row> rows = new ArrayList<>();
        // dataSet stays null, and this line fails, only if TYPES is empty.
        dataSet.forEach(rows::add);
        return rows;
    }

    public static Map<String, Object> march() {
        Map<String, Object> filterMap = new HashMap<>();
        filterMap.put("startdate", at("2026-03-01 00:00"));
        // April 1 00:00 is the exclusive end, the form buildFilter gives to a stop day of 31
        // March.
        filterMap.put("stopdate", at("2026-04-01 00:00"));
        return filterMap;
    }

    public static Date at(String text) {
        try {
            // A new formatter is made on each call, since a shared SimpleDateFormat is not
            // thread-safe and run is also called from a second thread; parsing uses the JVM's
            // default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
        } catch (ParseException e) {
            // The exception is wrapped as unchecked so at can be used in field initializers and
            // lambdas.
            throw new IllegalArgumentException(e);
        }
    }
}
