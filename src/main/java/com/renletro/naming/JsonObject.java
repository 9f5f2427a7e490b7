package com.renletro.naming;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json对象
 */
public class JsonObject extends JsonValue {

    final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    public JsonObject put(String name, Object value) {
        try {
            json.put(name, unwrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * @return 值，嵌套的对象与数组为 JsonObject / JsonArray，不存在为null
     */
    public Object get(String name) {
        return wrap(json.opt(name));
    }

    public JsonObject getObject(String name) {
        Object value = get(name);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public Integer getInt(String name) {
        return getInteger(name);
    }

    public Integer getInteger(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? null : Integer.valueOf(value.toString());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public String toJsonString() {
        return json.toString();
    }
}
