// Stand-in for the host platform: claim types.
package kd.fi.cas.enums;

public enum ClaimTypeEnum {
    CLAIM("0", "Claim"),
    ADJUST("1", "Adjust"),
    CHANGE("2", "Change");

    private final String value;
    private final String name;

    ClaimTypeEnum(String value, String name) {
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
