// Stand-in for the host platform: reads the cash app's parameters; an unset one reads 0.
package kd.fi.cas.helper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class SystemParameterHelper {

    public static int getParameterInteger(long orgId, String key) {
        Object value = SystemParamServiceHelper.getAppParameter("cas", "10", orgId, key);
        return value == null ? 0 : Integer.parseInt(value.toString());
    }
}
