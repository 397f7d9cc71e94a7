/*
 * Mutable carrier for the outcome of a script HTTP request: the parsed JSON response plus the
 * action and tag strings, set and read through plain accessors.
 */
package com.jalveren.platform.sdk;

import com.alibaba.fastjson.JSONObject;

/**
 * 脚本 HTTP 请求的结果
 */
public class FYHttpResult {

    private JSONObject response;
    private String action;
    private String tag;

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
