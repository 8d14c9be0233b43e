/*
 * Fills in a claim bill row from a receivable bill entry. When e_corebillentryseq changes on an
 * entryentity row whose e_corebilltype is ar_finarbill, it looks up that receivable bill's entry
 * by e_corebillno and the new sequence value. It then copies material, project, contract and
 * expense item references from that entry onto the same row. Each reference is loaded as a full
 * object by id before it is set.
 */
package shkd.fi.cas.plugin.form;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.plugin.Plugin;

/**
* 描述： 认领单
 */
public class CasClaimBillPlugin extends AbstractBillPlugIn implements Plugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first change in the set is read, and its row index is used to pick the row to
        // update.
        ChangeData changeData = e.getChangeSet()[0];
        if("e_corebillentryseq".equals(name)) {
            IDataModel model = this.getModel();
            DynamicObjectCollection dynamicObjectCollection = model.getEntryEntity("entryentity");
            DynamicObject dynamicObject = dynamicObjectCollection.get(changeData.getRowIndex());
            String billType = dynamicObject.getString("e_corebilltype");
            if("ar_finarbill".equals(billType)) {
                Object e_billno = dynamicObject.get("e_corebillno");
                // Both filters together select one entry: the bill by number and its entry line by
                // the changed sequence value. queryOne returns at most one row.
                DynamicObject data = QueryServiceHelper.queryOne("ar_finarbill",
                        "entry.e_material,entry.project,entry.shkd_contractinfo,entry.e_expenseitem",
                        new QFilter[]{
                                new QFilter("billno", QCP.equals, e_billno),
                                new QFilter("entry.seq",QCP.equals,changeData.getNewValue())});
                // If no entry matches, the row is left as it was.
                if(data == null) {
                    return;
                }
                long e_material = data.getLong("entry.e_material");
                // An id of 0 means the source entry has no material, so the row's field is left
                // unchanged rather than cleared. The same rule applies to project, contract and
                // expense item below.
                if(e_material != 0L) {
                    DynamicObject e_material_object = BusinessDataServiceHelper.loadSingle(data.get("entry.e_material"), "bd_material");
                    getModel().setValue("e_material",e_material_object,changeData.getRowIndex());
                }
                long e_project = data.getLong("entry.project");
                if(e_project != 0L) {
                    DynamicObject e_project_object = BusinessDataServiceHelper.loadSingle(data.get("entry.project"), "bd_project");
                    getModel().setValue("e_project",e_project_object,changeData.getRowIndex());
                }
                long e_contract = data.getLong("entry.shkd_contractinfo");
                if(e_contract != 0L) {
                    DynamicObject e_contract_object = BusinessDataServiceHelper.loadSingle(data.get("entry.shkd_contractinfo"), "shkd_contractinfo");
                    getModel().setValue("shkd_contractinfo",e_contract_object,changeData.getRowIndex());
                }
                long e_expense = data.getLong("entry.e_expenseitem");
                if(e_expense != 0L) {
                    DynamicObject e_expense_object = BusinessDataServiceHelper.loadSingle(data.get("entry.e_expenseitem"), "er_expenseitemedit");
                    // The value is written to shkd_expenseitem, not e_expenseitem.
                    getModel().setValue("shkd_expenseitem",e_expense_object,changeData.getRowIndex());
                }
            }
        }
    }
}
