/*
 * Every exception from fastjson's parse is caught, so text that is not valid JSON is returned as
 * it is and logging does not fail on it.
 */
package kd.tmc.fbp.service.ebservice.utils;

import com.alibaba.fastjson.JSON;

/**
 * 日志输出用的工具
 */
public class CommonUtils {

    /**
     * 格式化 JSON 文本；不是 JSON 时原样返回
     */
    public static String prettyJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return JSON.toJSONString(JSON.parse(json), true);
        } catch (Exception e) {
            return json;
        }
    }
}
