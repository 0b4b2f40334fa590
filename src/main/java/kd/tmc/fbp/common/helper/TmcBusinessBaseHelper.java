/*
 * Encodes bytes to a Base64 string and decodes Base64 text back, using Apache Commons Codec.
 */
package kd.tmc.fbp.common.helper;

import org.apache.commons.codec.binary.Base64;

/**
 * 业务通用工具
 */
public class TmcBusinessBaseHelper {

    public static String toBase64String(byte[] bytes) {
        return Base64.encodeBase64String(bytes);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decodeBase64(text);
    }
}
