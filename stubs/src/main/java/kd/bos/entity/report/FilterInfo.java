// Stand-in for the host platform: the filter values of a report, as the report's filter form holds them.
package kd.bos.entity.report;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {

    private final Map<String, Object> items = new HashMap<>();

    public void addFilterItem(String name, Object value) {
        items.put(name, value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) items.get(name);
    }

    public Date getDate(String name) {
        return (Date) items.get(name);
    }

    public String getString(String name) {
        Object value = items.get(name);
        return value == null ? null : value.toString();
    }
}
