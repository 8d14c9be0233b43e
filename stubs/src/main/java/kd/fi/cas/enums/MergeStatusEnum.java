// Stand-in for the host platform: merge statuses of a claim notice.
package kd.fi.cas.enums;

public enum MergeStatusEnum {
    ALMARGE("1", "Merged");

    private final String value;
    private final String name;

    MergeStatusEnum(String value, String name) {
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
