// Stand-in for the host platform: a text field; null is stored as "".
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class TextProp extends FieldProp {

    public TextProp() {
    }

    public TextProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return "";
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? "" : value.toString();
    }
}
