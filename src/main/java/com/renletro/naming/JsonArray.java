package com.renletro.naming;

import org.json.JSONArray;

/**
 * Json数组
 */
public class JsonArray extends JsonValue {

    final JSONArray json;

    public JsonArray() {
        this(new JSONArray());
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    public JsonObject getJsonObject(int index) {
        Object value = wrap(json.opt(index));
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonArray add(Object value) {
        json.put(unwrap(value));
        return this;
    }

    public String toJson() {
        return json.toString();
    }
}
