/*
 * Parses JSON text into an object of the given class through one shared Gson instance.
 */
package com.zaldenix.discoverlib.util;

import com.google.gson.Gson;

/**
 * JSON 文本转对象
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T toObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
