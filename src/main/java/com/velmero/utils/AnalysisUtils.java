package com.velmero.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description JSON解析工具类：JSON文本转为Java对象（对象 -> HashMap，数组 -> ArrayList）
 */

public class AnalysisUtils {

    /**
     * @param json JSON文本
     * @return 解析结果，格式不正确时返回null
     */
    public static Object getValue(String json) {
        try {
            return toValue(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
