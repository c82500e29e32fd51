package com.k20.mp3studio.cutter.merger.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names temp files after the MD5 of what they stand for.
 */
public class MD5Util {

    /**
     * The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] digest = messageDigest.digest(str.getBytes(Charset.forName("UTF-8")));
        StringBuilder md5StrBuff = new StringBuilder();
        for (byte b : digest) {
            md5StrBuff.append(String.format("%02x", b & 0xff));
        }
        return md5StrBuff.toString();
    }
}
