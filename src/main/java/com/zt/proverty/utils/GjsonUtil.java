/*
 * Converts JSON text into maps. toMap reads a single object and throws JSONException on bad input.
 * json2List reads an array of objects, swallows any parse error and returns the maps collected
 * before the failure. It also turns every number into a Double.
 */
package com.zt.proverty.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 解析工具类
 */
public class GjsonUtil {

    /**
     * JSON 对象转 Map。数字保持 org.json 的类型（Integer、Long、Double），
     * 嵌套的对象和数组为 JSONObject、JSONArray（toString() 仍是 JSON），JSON null 为 null。
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            // JSONObject.NULL becomes Java null, so get() cannot tell a null value from a missing
            // key; only containsKey can.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /**
     * JSON 数组转 List。数字一律为 Double，嵌套的对象和数组为 JSONObject、JSONArray，
     * JSON null 为 null。空串、null 或无法解析时返回空列表。
     */
    public static List<Map<String, Object>> json2List(String json) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (json == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject yields null for entries that are not objects, so [1, {"a":2}]
                // gives a single map.
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = object.get(key);
                    if (value == JSONObject.NULL) {
                        value = null;
                    } else if (value instanceof Number) {
                        // {"n":3} stores 3.0, which text views then show as "3.0".
                        value = ((Number) value).doubleValue();
                    }
                    map.put(key, value);
                }
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
