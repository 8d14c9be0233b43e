// Stand-in for the host platform: a reference to a stored entity; an id is loaded from the store, ""/null clears it.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class BasedataProp extends FieldProp {

    private final String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public Object getDefaultValue() {
        return null;
    }

    public DynamicObject convert(Object value, String entityName) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        String id = value.toString().trim();
        return id.isEmpty() ? null : DataStore.get(entityName, Long.parseLong(id));
    }

    @Override
    public Object convert(Object value) {
        return convert(value, baseEntityId);
    }
}
