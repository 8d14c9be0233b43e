// Stand-in for the host platform: ids of preset bill types.
package kd.fi.cas.consts;

public class BillTypeConstants {

    /** The cash bill type of pay bills. */
    public static final Long PAYBILL_CASH = 100L;
}
