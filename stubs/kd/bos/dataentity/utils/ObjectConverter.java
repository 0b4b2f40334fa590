package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.Date;

/**
 * 宿主平台替身：字段值的类型转换与按值比较，实体对象、查询行与过滤条件共用。
 */
public final class ObjectConverter {

    private ObjectConverter() {
    }

    public static Object convert(Object value, Class<?> type) {
        if (value == null || type == Object.class || type.isInstance(value) && type != Date.class) {
            return value;
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (type == String.class) {
            return toStr(value);
        } else if (type == Long.class) {
            return toLong(value);
        } else if (type == Integer.class) {
            return toLong(value).intValue();
        } else if (type == BigDecimal.class) {
            return toBigDecimal(value);
        } else if (type == Boolean.class) {
            return toBoolean(value);
        } else if (type == Date.class) {
            return value instanceof Date ? new Date(((Date) value).getTime()) : null;
        }
        return value;
    }

    public static String toStr(Object value) {
        if (value instanceof Clob) {
            try {
                Clob clob = (Clob) value;
                return clob.getSubString(1, (int) clob.length());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return value == null ? null : value.toString();
    }

    public static Long toLong(Object value) {
        if (value == null || "".equals(value)) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }

    public static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if ("".equals(value)) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    public static Boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /**
     * 按值比较：数值比数值，布尔与 "1"/"0"、"true"/"false" 互比，引用对象比主键。
     */
    public static boolean valueEquals(Object a, Object b) {
        return compare(a, b) == 0;
    }

    /**
     * 比较两个值；无法比较时按文本比较。null 小于任何值。
     */
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = numberOrNull(a);
            BigDecimal y = numberOrNull(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return toStr(a).compareTo(toStr(b));
    }

    private static BigDecimal numberOrNull(Object value) {
        try {
            return toBigDecimal(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
