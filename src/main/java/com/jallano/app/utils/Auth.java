/*
 * Produces a time-based request signature. getTimestamp records the current Unix time in seconds,
 * and getSecretValue hashes that stored value. A caller should therefore take the timestamp first
 * and the signature second, so that the pair it sends matches.
 */
package com.jallano.app.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 接口请求签名：timestamp（秒）与 secretValue = md5(timestamp + "hfy")，小写十六进制
 */
public class Auth {
    private String timestamp;

    //取当前时间戳（秒），并记下，供 getSecretValue 使用
    public String getTimestamp() {
        timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return timestamp;
    }

    //由同一个时间戳算出的签名
    public String getSecretValue() {
        if (timestamp == null) {
            getTimestamp();
        }
        return md5(timestamp + "hfy");
    }

    private static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes());
            // BigInteger drops leading zero bytes, so the hex string is left-padded with zeros to
            // the 32 characters of a 128-bit digest.
            String hex = new BigInteger(1, digest).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
