package shkd.fi.em.plugin.report;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;

/**
 * The report host's part: stores bills of the eight types, fills the report filter and prints
 * the rows the helper builds, in the project view and then in the contract view.
 */
public class ReportExample {

    public static void main(String[] args) {
        ReportData data = new ReportData();
        DynamicObject payType = ReportData.save("cas_paymenttype", "biztype", "201");
        DynamicObject recType = ReportData.save("cas_receivingtype", "biztype", "102");
        data.bill("cas_paybill", null, data.org1, ReportData.at("2026-03-20 16:00"), data.project2, data.contract2, new BigDecimal("15"))
                .set("paymenttype", payType);
        data.bill("cas_recbill", null, data.org1, ReportData.at("2026-03-31 18:00"), data.project1, data.contract1, new BigDecimal("25"))
                .set("receivingtype", recType);

        // The receipt bill is dated 18:00 on 2026-03-31, later than this stopdate of 00:00 that
        // day, so how the helper bounds stopdate decides whether that bill shows.
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("startdate", ReportData.at("2026-03-01 00:00"));
        filter.addFilterItem("stopdate", ReportData.at("2026-03-31 00:00"));
        // Iterating false then true prints the project view first and the contract view second.
        for (boolean contractView : new boolean[]{false, true}) {
            System.out.println(contractView ? "Contract view:" : "Project view:");
            // The filter map is rebuilt from the same FilterInfo for each view.
            Map<String, Object> filterMap = CustomRepListCommonHelper.buildFilter(filter);
            for (Row row : ReportData.run(contractView, false, filterMap)) {
                System.out.println("  " + row);
            }
        }
    }
}
