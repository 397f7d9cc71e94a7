/*
 * Pairs a result code with a JSON payload. fastjson serializes it through the two getters, and
 * that serialized form is what the script receives.
 */
package com.jalveren.platform.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 接口结果：code 为 0 表示成功，msg 为结果数据
 */
public class ResultBase {

    private int code;
    private JSONObject msg;

    public ResultBase(int code, JSONObject msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getMsg() {
        return msg;
    }
}
