package kd.bos.orm.query;

import kd.bos.dataentity.utils.ObjectConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * 宿主平台替身：过滤条件（=、!=、in、not in）。and/or 就地修改并返回本条件，自左向右求值：(a and b) or c。
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * 本条件及其嵌套条件用到的属性路径。
     */
    public List<String> getPropertyPaths() {
        List<String> paths = new ArrayList<>();
        paths.add(property);
        for (Object[] nest : nests) {
            paths.addAll(((QFilter) nest[1]).getPropertyPaths());
        }
        return paths;
    }

    /**
     * 以取值函数（属性路径 → 值）求本条件。
     */
    public boolean test(Function<String, Object> valueOf) {
        boolean result = testSelf(valueOf.apply(property));
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(valueOf);
            result = (Boolean) nest[0] ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(Object actual) {
        switch (cp) {
            case "=":
                return ObjectConverter.valueEquals(actual, value);
            case "!=":
                return !ObjectConverter.valueEquals(actual, value);
            case "in":
                return values().stream().anyMatch(v -> ObjectConverter.valueEquals(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> ObjectConverter.valueEquals(actual, v));
            // Any operator other than =, !=, in and not in throws IllegalArgumentException in this
            // stub, whereas the platform's QFilter also accepts operators such as >, < and like.
            default:
                throw new IllegalArgumentException("不支持的比较符：" + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.asList(Arrays.stream((long[]) value).boxed().toArray());
        }
        return Collections.singletonList(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.append((Boolean) nest[0] ? " and " : " or ").append(nest[1]);
        }
        return sb.append(')').toString();
    }
}
