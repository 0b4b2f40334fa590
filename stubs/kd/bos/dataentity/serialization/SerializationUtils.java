package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/**
 * 宿主平台替身：JSON 序列化，由 fastjson 完成。
 */
public class SerializationUtils {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
