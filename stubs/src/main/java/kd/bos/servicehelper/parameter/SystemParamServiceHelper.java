// Stand-in for the host platform: system parameters, one in-memory store by org and key (host side: setParameter).
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {

    private static final Map<String, Object> PARAMETERS = new HashMap<>();

    public static void setParameter(long orgId, String key, Object value) {
        PARAMETERS.put(orgId + "/" + key, value);
    }

    public static void clear() {
        PARAMETERS.clear();
    }

    public static Object getAppParameter(String appId, String viewType, Long orgId, String key) {
        return PARAMETERS.get(orgId + "/" + key);
    }
}
