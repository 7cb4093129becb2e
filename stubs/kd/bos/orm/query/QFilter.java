/* Stand-in of the host platform (kd.bos), not its real code. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on one property ("=", "in", "not in") and the conditions joined to it by and. A
 * reference compares by its pk and values by their string form; an empty reference reads as pk 0.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject record) {
        String actual = key(record.get(property));
        boolean pass;
        switch (cp) {
            case "=":
                pass = actual.equals(key(value));
                break;
            case "in":
                pass = keys(value).contains(actual);
                break;
            case "not in":
                pass = !keys(value).contains(actual);
                break;
            default:
                // Only "=", "in" and "not in" are kept here; the platform's QFilter also takes
                // other operators such as ">" or "like", which this stub rejects by throwing.
                throw new IllegalArgumentException("operator not kept by this stand-in: " + cp);
        }
        return pass && ands.stream().allMatch(filter -> filter.test(record));
    }

    private static Set<String> keys(Object value) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        return values.stream().map(QFilter::key).collect(Collectors.toSet());
    }

    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return "0";
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
