// Stand-in for the host platform: the preset core bill types of a claim row.
package kd.fi.cas.enums;

public enum ClaimCoreBillTypeEnum {
    FINARBILL("ar_finarbill", "AR finance bill"),
    SALORDER("sm_salorder", "Sales order"),
    SALCONTRACT("conm_salcontract", "Sales contract"),
    PAYBILL("cas_paybill", "Pay bill"),
    GLREIMBILL("fr_glreim_bill", "GL reimbursement bill"),
    GLREIMRECBILL("fr_glreim_recbill", "GL receipt bill"),
    REPAYMENTBILL("er_repaymentbill", "Repayment bill");

    private final String value;
    private final String name;

    ClaimCoreBillTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The name of a preset core bill type, or null for any other. */
    public static String getName(String value) {
        for (ClaimCoreBillTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type.name;
            }
        }
        return null;
    }
}
