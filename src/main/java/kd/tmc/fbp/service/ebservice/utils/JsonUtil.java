/*
 * Thin fastjson wrappers. fromJson and json2Obj do the same thing, both calling parseObject.
 * toJson uses fastjson's default output, which leaves out null fields.
 */
package kd.tmc.fbp.service.ebservice.utils;

import com.alibaba.fastjson.JSON;

/**
 * 银企报文 JSON 转换
 */
public class JsonUtil {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> T json2Obj(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
