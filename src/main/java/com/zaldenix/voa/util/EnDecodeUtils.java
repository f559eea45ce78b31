package com.zaldenix.voa.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 解码与编码共生类
 */
public class EnDecodeUtils {


    /**
     * 编码
     *
     * @param textToEncode 原文本信息
     * @return 编码后文本信息
     */
    public static String encode(String textToEncode) {
        return EnDecodeUtils.encode(textToEncode, "utf-8");
    }

    /**
     * 编码
     *
     * @param textToEncode 元文本
     * @param type         类型
     * @return 编码后文本信息
     */
    public static String encode(String textToEncode, String type) {
        // If the charset is unsupported, the input is returned unchanged.
        String endcode = textToEncode;
        try {
            // This is form encoding. A space becomes "+", so "a b" gives "a+b", and non-ASCII text
            // becomes %XX bytes of the given charset.
            endcode = URLEncoder.encode(textToEncode, type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return endcode;
    }

    /**
     * 解码
     *
     * @param textToDecode 解码字段信息
     * @return 解码后文本信息
     */
    public static String decode(String textToDecode) {
        return EnDecodeUtils.decode(textToDecode, "utf-8");
    }

    /**
     * 解码
     *
     * @param textToDecode 解码字段
     * @param type         类型
     * @return 解码后文本
     */
    public static String decode(String textToDecode, String type) {
        String decode = textToDecode;
        try {
            // "+" decodes to a space. A malformed "%" sequence throws IllegalArgumentException,
            // which is not caught here.
            decode = URLDecoder.decode(textToDecode, type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decode;
    }
}
