/*
 * After data is bound to the payment bill form, the advconap control is shown when the bill type's
 * primary key equals the cash pay bill type.
 */
package shkd.fi.cas.plugin.form;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.cas.consts.BillTypeConstants;
import kd.sdk.plugin.Plugin;

/**
* @description： 付款单的扩展功能
 */
public class PayBillPlugin extends AbstractBillPlugIn implements Plugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object payBillBillType = this.getModel().getValue("billtype");
        // With no bill type set, nothing is changed.
        if(payBillBillType != null) {
            DynamicObject pk_billType = (DynamicObject) payBillBillType;
            // 当付款单据类型是现金时，需要把该字段设置成显示
            if(BillTypeConstants.PAYBILL_CASH.equals(pk_billType.getPkValue())) {
                // This only shows the field and never hides it.
                this.getView().setVisible(true,"advconap");
            }
        }
    }
}
