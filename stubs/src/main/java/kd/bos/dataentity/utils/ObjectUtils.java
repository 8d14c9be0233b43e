// Stand-in for the host platform: object checks.
package kd.bos.dataentity.utils;

import kd.fi.cas.helper.CasHelper;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return CasHelper.isEmpty(value);
    }
}
