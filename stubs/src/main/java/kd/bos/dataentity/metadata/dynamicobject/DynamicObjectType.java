// Stand-in for the host platform: an entity type, its name and, for form metadata, its properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class DynamicObjectType {

    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    /** A new object with every property at its type's default. */
    public DynamicObject createInstance() {
        DynamicObject object = new DynamicObject(this);
        for (IDataEntityProperty property : properties.values()) {
            if (property instanceof FieldProp) {
                object.set(property.getName(), ((FieldProp) property).getDefaultValue());
            }
        }
        return object;
    }
}
