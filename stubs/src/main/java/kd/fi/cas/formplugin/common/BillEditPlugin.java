// Stand-in for the host platform: the cash app's base of bill edit plugins.
package kd.fi.cas.formplugin.common;

import kd.bos.bill.AbstractBillPlugIn;

public class BillEditPlugin extends AbstractBillPlugIn {

    /** A field's value as text. */
    public String getString(String key) {
        Object value = getModel().getValue(key);
        return value == null ? null : value.toString();
    }
}
