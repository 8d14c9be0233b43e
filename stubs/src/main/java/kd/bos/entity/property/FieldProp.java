// Stand-in for the host platform: a field of form metadata: its key, its default and how a set value is stored.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class FieldProp implements IDataEntityProperty {

    private String name;

    public FieldProp() {
    }

    public FieldProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    public abstract Object getDefaultValue();

    public Object convert(Object value) {
        return value;
    }
}
