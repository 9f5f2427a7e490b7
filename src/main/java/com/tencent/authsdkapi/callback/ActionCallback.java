/*
 * Reports a request outcome: parsed JSON on success, or failure details.
 */
package com.tencent.authsdkapi.callback;

import org.json.JSONObject;

public interface ActionCallback{
    void onRequestSuccess(JSONObject response);
    void onRequestFail(int action_id, String json, JSONObject response);
}
