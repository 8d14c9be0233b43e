// Stand-in for the host platform: counterparty types of a payee.
package kd.fi.cas.enums;

public enum AsstActTypeEnum {
    CUSTOMER("bd_customer", "Customer"),
    SUPPLIER("bd_supplier", "Supplier"),
    EMPLOYEE("bos_user", "Employee"),
    COMPANY("bos_org", "Company"),
    OTHER("other", "Other");

    private final String value;
    private final String name;

    AsstActTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
