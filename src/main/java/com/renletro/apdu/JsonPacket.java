/*
 * Wraps a JSON document with HEAD and BODY members as a Packet whose body bytes are that whole
 * document, encoded in the chosen charset. Callers fill BODY through put or setBodyJson, and read
 * it with getValue, getBodyJson and getCode. getBody serializes the document for Packet.toBytes,
 * and setBody replaces the document by parsing received bytes.
 */
package com.renletro.apdu;

import com.renletro.naming.JsonObject;
import com.renletro.naming.JsonValue;
import com.renletro.util.Log2;

import java.io.UnsupportedEncodingException;

/**
 * Json数据包
 *
 */
public class JsonPacket extends Packet {

    private JsonObject json;
    /**
     * Charset used by both getBody and setBody; the no-argument constructor also passes UTF-8.
     */
    private String charset = "UTF-8";

    /**
     * Creates and stores an empty HEAD object on first access, so later reads and writes share the
     * same instance.
     */
    private JsonObject getHead() {
        JsonObject head = this.json.getObject("HEAD");

        if (head == null) {
            head = new JsonObject();

            json.put("HEAD", head);
        }

        return head;
    }

    public JsonPacket() {
        this("UTF-8");
    }

    public JsonPacket(String charset) {
        super();

        this.json = new JsonObject();
        this.charset = charset;
    }

    public JsonValue getBodyJson() {
        return (JsonValue) json.get("BODY");
    }

    public JsonPacket setBodyJson(JsonObject body) {
        this.json.put("BODY", body);

        return this;
    }

    public Integer getCode() {
        return getHead().getInt("CODE");
    }

    /**
     * Creates BODY as an empty object on first use; if BODY holds a non-object value such as an
     * array, the call throws a RuntimeException instead of overwriting it.
     */
    public JsonPacket put(String name, Object value) {
        JsonValue body = this.getBodyJson();

        if (body == null) {
            body = new JsonObject();

            setBodyJson((JsonObject) body);
        }

        if (!(body instanceof JsonObject)) {
            throw new RuntimeException("不能将值设置到 JSONArray 对象");
        }

        ((JsonObject) body).put(name, value);

        return this;
    }

    /**
     * Returns null when there is no BODY at all, but throws when BODY is not an object.
     */
    public Object getValue(String name) {
        JsonValue jsonObj = this.getBodyJson();
        Object res = null;

        if (jsonObj == null) {
            res = null;
        } else {
            if (jsonObj instanceof JsonObject) {
                res = ((JsonObject) jsonObj).get(name);
            } else {
                throw new RuntimeException("不能从 JSONArray 对象获取值");
            }
        }

        return res;
    }

    @Override
    public byte[] getBody() {
        byte[] json;

        try {
            // If the charset is not supported, the error is logged and an empty array is returned,
            // so toBytes then frames a packet with no body.
            json = this.json.toJsonString().getBytes(this.charset);
        } catch (UnsupportedEncodingException e) {
            Log2.error("", e);

            json = new byte[] {};
        }

        return json;
    }

    @Override
    public Packet setBody(byte... buffer) {
        try {
            // The parsed top-level value is cast to JsonObject, so input whose top level is not an
            // object fails with ClassCastException; on an unsupported charset the previous
            // document is kept.
            this.json = (JsonObject) JsonValue.parse(new String(buffer, charset));
        } catch (UnsupportedEncodingException e) {
            Log2.error("", e);
        }

        return this;
    }

    @Override
    public boolean isControl() {
        // JSON packets report themselves as non-control whatever command byte is set.
        return false;
    }

}
