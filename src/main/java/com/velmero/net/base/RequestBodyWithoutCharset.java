/*
 * Builds JSON request bodies for OkHttp whose content type is plain application/json, with no
 * charset parameter.
 */
package com.velmero.net.base;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

/**
 * constructed by json str
 */
public class RequestBodyWithoutCharset extends RequestBody {
    private static final MediaType CONTENT_TYPE = MediaType.parse("application/json");

    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
    }

    public static RequestBody create(String json) {
        // The string is encoded as UTF-8 and handed to RequestBody's static factory, so the
        // returned body is not an instance of this class.
        byte[] content = json.getBytes(Util.UTF_8);
        return create(CONTENT_TYPE, content);
    }
}
