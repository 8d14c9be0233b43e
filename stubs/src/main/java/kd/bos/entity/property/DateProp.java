// Stand-in for the host platform: a date field.
package kd.bos.entity.property;

public class DateProp extends FieldProp {

    public DateProp(String name) {
        super(name);
    }

    @Override
    public Object getDefaultValue() {
        return null;
    }
}
