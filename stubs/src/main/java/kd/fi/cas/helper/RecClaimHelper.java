// Stand-in for the host platform: claim helpers: merged notices, and opening a row's core bill.
package kd.fi.cas.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.DataStore;

public class RecClaimHelper {

    /** The stored notice bills merged into the notice: those whose parentid is its id. */
    public static List<DynamicObject> getAllChildNoticeBill(Object noticeBillId) {
        List<DynamicObject> children = new ArrayList<>();
        for (DynamicObject notice : DataStore.all("cas_claimcenterbill")) {
            if (noticeBillId != null && noticeBillId.toString().equals(notice.getString("parentid"))) {
                children.add(notice);
            }
        }
        return children;
    }

    /** Opens the core bill of a claim row for viewing. */
    public static void openCoreBillNo(IFormView view, int row) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId((String) view.getModel().getValue("e_corebilltype", row));
        parameter.setPkId(view.getModel().getValue("e_corebillid", row));
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
