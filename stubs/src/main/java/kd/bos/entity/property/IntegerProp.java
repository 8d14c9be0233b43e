// Stand-in for the host platform: an integer or long field; null and "" are stored as 0.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class IntegerProp extends FieldProp {

    private final boolean isLong;

    public IntegerProp(String name, boolean isLong) {
        super(name);
        this.isLong = isLong;
    }

    @Override
    public Object getDefaultValue() {
        return isLong ? (Object) 0L : (Object) 0;
    }

    @Override
    public Object convert(Object value) {
        if (value == null || "".equals(value.toString().trim())) {
            return getDefaultValue();
        }
        long number = new BigDecimal(value.toString().trim()).longValue();
        return isLong ? (Object) number : (Object) (int) number;
    }
}
