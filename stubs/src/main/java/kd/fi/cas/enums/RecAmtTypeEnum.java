// Stand-in for the host platform: which claim amount is typed, by the cs117 parameter; unset (0) is the receivable amount.
package kd.fi.cas.enums;

public enum RecAmtTypeEnum {
    RECEIVABLEAMT("0", "Receivable amount"),
    ACTAMT("1", "Actual amount");

    private final String value;
    private final String name;

    RecAmtTypeEnum(String value, String name) {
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
