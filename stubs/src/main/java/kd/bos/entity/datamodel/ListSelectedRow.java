// Stand-in for the host platform: a bill, or a bill's entry row, picked in a list.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;
    private final String billNo;
    private final String entryEntityKey;
    private final Object entryPrimaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue, String billNo, String entryEntityKey, Object entryPrimaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
        this.billNo = billNo;
        this.entryEntityKey = entryEntityKey;
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getEntryEntityKey() {
        return entryEntityKey;
    }

    public Object getEntryPrimaryKeyValue() {
        return entryPrimaryKeyValue;
    }
}
