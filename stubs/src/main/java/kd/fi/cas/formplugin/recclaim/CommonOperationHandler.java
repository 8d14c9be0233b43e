// Stand-in for the host platform: the checks before a claim bill is adjusted or changed.
package kd.fi.cas.formplugin.recclaim;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.result.InvokeResult;

public class CommonOperationHandler {

    public static InvokeResult beforeAdjust(Object pk) {
        return check(pk, "adjusted");
    }

    public static InvokeResult beforeChangeClaimBill(Object pk) {
        return check(pk, "changed");
    }

    /**
     * Only an audited claim bill with no later claim bill under the same notice number may be
     * adjusted or changed; a later one is handed back as recentDateId.
     */
    private static InvokeResult check(Object pk, String what) {
        DynamicObject claim = BusinessDataServiceHelper.loadSingle(pk, "cas_claimbill");
        if (claim == null || !"C".equals(claim.getString("billstatus"))) {
            return new InvokeResult(false, "Only an audited claim bill can be " + what + ".");
        }
        Date created = claim.getDate("createtime");
        DynamicObject latest = null;
        for (DynamicObject other : BusinessDataServiceHelper.load("cas_claimbill", "id,createtime",
                new QFilter[]{new QFilter("claimno", "=", claim.getString("claimno")), new QFilter("id", "!=", claim.getPkValue())})) {
            Date time = other.getDate("createtime");
            if (time != null && (created == null || time.after(created))
                    && (latest == null || time.after(latest.getDate("createtime")))) {
                latest = other;
            }
        }
        if (latest != null) {
            return new InvokeResult(false, "A later claim bill " + latest.getString("billno")
                    + " stands under this notice; it can be " + what + " instead.").put("recentDateId", latest.getPkValue());
        }
        return new InvokeResult(true, "");
    }
}
