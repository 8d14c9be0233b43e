// Stand-in for the host platform: payer types of a claim.
package kd.fi.cas.enums;

public enum ClaimPaymentTypeEnum {
    CUSTOMER("bd_customer", "Customer"),
    SUPPLIER("bd_supplier", "Supplier"),
    USER("bos_user", "User"),
    ORG("bos_org", "Org"),
    OTHER("other", "Other");

    private final String value;
    private final String name;

    ClaimPaymentTypeEnum(String value, String name) {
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
