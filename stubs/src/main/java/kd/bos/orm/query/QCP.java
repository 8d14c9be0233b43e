// Stand-in for the host platform: compare operators of QFilter.
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";
}
