/*
 * Tests the type in this order: null, text after trim, collection, map, array of any component
 * type, then any Number compared with zero through BigDecimal. Any other object is never empty.
 */
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * 判空工具：null、空白字符串、空集合/映射/数组，以及等于零的数值都视为空。
 */
public class EmptyUtil {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof Number) {
            // Going through toString makes 0.0 and 0.00 count as zero. NaN or Infinity text makes
            // the BigDecimal constructor throw NumberFormatException.
            return new BigDecimal(obj.toString()).signum() == 0;
        }
        return false;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
