package com.renletro.naming;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json值，JsonObject 与 JsonArray 的基类
 */
public abstract class JsonValue {

    /**
     * 解析Json文本
     *
     * @param text Json文本
     * @return JsonObject 或 JsonArray
     */
    @SuppressWarnings("unchecked")
    public static <T extends JsonValue> T parse(String text) {
        try {
            return (T) wrap(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).json;
        }
        return value;
    }
}
