/*
 * decode XORs the Base64-decoded array in place and returns that array. XOR undoes itself, so
 * applying the same key again restores the decoded bytes.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * 存储值的解码：Base64 解码后与密钥字节循环异或
 */
public class XOREncrypter {

    public static byte[] decode(String key, String text) {
        byte[] data = Base64.decodeBase64(text);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return data;
    }
}
