// Stand-in for the host platform: emptiness checks, as CasHelper has them.
package kd.fi.cas.util;

import kd.fi.cas.helper.CasHelper;

public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        return CasHelper.isEmpty(value);
    }

    public static boolean isNoEmpty(Object value) {
        return !CasHelper.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !CasHelper.isEmpty(value);
    }
}
