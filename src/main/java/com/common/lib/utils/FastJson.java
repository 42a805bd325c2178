/*
 * Maps a JSON string onto the given class through fastjson's JSON.parseObject.
 */
package com.common.lib.utils;

import com.alibaba.fastjson.JSON;

public class FastJson {
    public static <T> T pareseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
