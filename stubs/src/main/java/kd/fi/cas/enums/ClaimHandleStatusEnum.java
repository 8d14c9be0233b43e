// Stand-in for the host platform: handle statuses of a claim.
package kd.fi.cas.enums;

public enum ClaimHandleStatusEnum {
    NOTCLAIM("0", "Not claimed");

    private final String value;
    private final String name;

    ClaimHandleStatusEnum(String value, String name) {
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
