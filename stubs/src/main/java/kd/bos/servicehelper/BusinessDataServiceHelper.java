// Stand-in for the host platform: loads whole stored objects: those with some row that meets every filter, or one by id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        // selectProperties is ignored, and whole stored objects come back. The platform loads only
        // the listed properties.
        List<DynamicObject> objects = new ArrayList<>();
        for (DataStore.Row row : DataStore.rows(entityName, new ArrayList<>(), filters)) {
            if (!objects.contains(row.getObject())) {
                objects.add(row.getObject());
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objects = load(entityName, selectProperties, filters);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return pk == null || "".equals(pk.toString().trim()) ? null : DataStore.get(entityName, Long.parseLong(pk.toString().trim()));
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }
}
