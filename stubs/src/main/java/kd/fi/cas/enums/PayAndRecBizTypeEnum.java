// Stand-in for the host platform: business types of payment and receiving types.
package kd.fi.cas.enums;

public enum PayAndRecBizTypeEnum {
    SETTLCENTER_COLLECT("109", "Fund collection");

    private final String value;
    private final String name;

    PayAndRecBizTypeEnum(String value, String name) {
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
