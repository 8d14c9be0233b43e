// Stand-in for the host platform: the result of a check: success, a message and data.
package kd.fi.cas.result;

import java.util.HashMap;
import java.util.Map;

public class InvokeResult {

    private final boolean success;
    private final String msg;
    private final Map<String, Object> data = new HashMap<>();

    public InvokeResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public InvokeResult put(String key, Object value) {
        data.put(key, value);
        return this;
    }
}
