/*
 * Narrows the list filter on the claim bill. If the claim bill has a recbasepayer, a filter is
 * added so that only records whose asstact.id equals that payer's id are listed.
 */
package shkd.fi.cas.plugin.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListFilterParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.fi.cas.extpoint.claimbill.IClaimbillFilter;

/**
* 描述： 认领单
 */
public class ClaimbillFilterPlugin implements IClaimbillFilter {

    private static Log logger = LogFactory.getLog(ClaimbillFilterPlugin.class);

    @Override
    public void setIFilters(ListFilterParameter lfp, DynamicObject claimBill) {
        logger.info(String.format("开始进行二开字段过滤条件处理，对应的参数值为： %s, claimBill = %s",lfp.getQFilters(),claimBill));
        DynamicObject recbasepayer= claimBill.getDynamicObject("recbasepayer");
        if (recbasepayer != null) {
            // getLong(0) reads the payer's first property as its id. The filter is added to the
            // existing filter list of lfp.
            lfp.getQFilters().add(new QFilter("asstact.id","=",recbasepayer.getLong(0)));
        }
    }
}
