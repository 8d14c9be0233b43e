// Stand-in for the host platform: bill statuses.
package kd.fi.cas.enums;

public enum BillStatusEnum {
    SAVE("A", "Saved"),
    SUBMIT("B", "Submitted"),
    AUDIT("C", "Audited");

    private final String value;
    private final String name;

    BillStatusEnum(String value, String name) {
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
