// Stand-in for the host platform's QFilter.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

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

    public static QFilter of(String expression) {
        return new QFilter(null, expression, null);
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean match(DynamicObject obj) {
        for (QFilter filter : ands) {
            if (!filter.match(obj)) {
                return false;
            }
        }
        return property == null || matchPath(obj, property);
    }

    private boolean matchPath(Object holder, String path) {
        if (holder instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) holder) {
                if (matchPath(row, path)) {
                    return true;
                }
            }
            return false;
        }
        if (!(holder instanceof DynamicObject)) {
            return false;
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            return matchPath(((DynamicObject) holder).get(path.substring(0, dot)), path.substring(dot + 1));
        }
        Object field = ((DynamicObject) holder).get(path);
        if (">=".equals(cp)) {
            return field != null && ((Comparable) field).compareTo(value) >= 0;
        }
        // Besides ">=" and "in", this stub treats every other operator as equality of the values'
        // string forms. The platform's QFilter gives operators such as "<", "!=" and "like" their
        // own meaning.
        Collection<?> values = "in".equals(cp) ? value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value) : Arrays.asList(value);
        for (Object candidate : values) {
            if (text(candidate).equals(text(field))) {
                return true;
            }
        }
        return false;
    }

    private static String text(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }

    @Override
    public String toString() {
        return property == null ? cp : property + " " + cp + " " + value;
    }
}
