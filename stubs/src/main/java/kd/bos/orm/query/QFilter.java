// Stand-in for the host platform: a filter on a field path; and() joins more filters into the same one.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private boolean valueIsPath;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Compares two paths, as in "receiptamount < totalallamount". */
    public static QFilter of(String expression, Object... params) {
        // Here params are ignored, and the expression must be exactly three whitespace-separated
        // tokens: a path, an operator, a path. The platform's QFilter.of fills "?" placeholders
        // from params instead.
        String[] parts = expression.trim().split("\\s+");
        QFilter filter = new QFilter(parts[0], parts[1], parts[2]);
        filter.valueIsPath = true;
        return filter;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Every path this filter reads. */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        paths.add(property);
        if (valueIsPath) {
            paths.add((String) value);
        }
        for (QFilter nest : nests) {
            paths.addAll(nest.getPaths());
        }
        return paths;
    }

    /** Whether the row that reader reads meets this filter and those joined to it. */
    public boolean test(Function<String, Object> reader) {
        Object left = reader.apply(property);
        Object right = valueIsPath ? reader.apply((String) value) : value;
        if (!matches(left, cp, right)) {
            return false;
        }
        for (QFilter nest : nests) {
            if (!nest.test(reader)) {
                return false;
            }
        }
        return true;
    }

    public static boolean matches(Object left, String cp, Object right) {
        switch (cp) {
            case "=":
                return same(left, right);
            case "!=":
            case "<>":
                return !same(left, right);
            case "in":
                Collection<?> values = right instanceof Collection ? (Collection<?>) right
                        : right instanceof Object[] ? Arrays.asList((Object[]) right) : Collections.singletonList(right);
                return values.stream().anyMatch(one -> same(left, one));
            default:
                Integer order = order(left, right);
                if (order == null) {
                    return false;
                }
                switch (cp) {
                    case ">": return order > 0;
                    case ">=": return order >= 0;
                    case "<": return order < 0;
                    case "<=": return order <= 0;
                    default: throw new IllegalArgumentException("unknown operator " + cp);
                }
        }
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    /** null, "" and 0 all stand for an empty value. */
    private static boolean isEmpty(Object value) {
        BigDecimal number = number(value);
        return value == null || "".equals(value.toString().trim()) || (number != null && number.signum() == 0);
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }

    private static boolean same(Object left, Object right) {
        left = normalize(left);
        right = normalize(right);
        if (isEmpty(left) || isEmpty(right)) {
            return isEmpty(left) && isEmpty(right);
        }
        Integer order = order(left, right);
        return order != null && order == 0;
    }

    private static Integer order(Object left, Object right) {
        left = normalize(left);
        right = normalize(right);
        if (left instanceof Number || right instanceof Number) {
            BigDecimal l = left == null ? BigDecimal.ZERO : number(left);
            BigDecimal r = right == null ? BigDecimal.ZERO : number(right);
            return l == null || r == null ? null : l.compareTo(r);
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left == null || right == null) {
            return null;
        }
        return left.toString().compareTo(right.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " "
                + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        nests.forEach(nest -> text.append(" and ").append(nest));
        return text.toString();
    }
}
