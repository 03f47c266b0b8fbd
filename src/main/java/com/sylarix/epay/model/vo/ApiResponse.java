/*
 * Standard reply envelope made of two mutable maps, head and body. Head carries code, message,
 * timestamp and, once signed, sign. toString nests both maps under "head" and "body" in one JSON
 * object. PayServices.doResponseMsg reads the maps to sign them.
 */
package com.sylarix.epay.model.vo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>标准API返回实体</p>
 *
 */
public class ApiResponse {

    private Map<String, Object> head = new HashMap<String, Object>();
    private Map<String, Object> body = new HashMap<String, Object>();

    /**
     * 创立新返回，默认成功
     */
    public ApiResponse() {
        head.put("code",0);
        head.put("message","OK");
        head.put("timestamp",System.currentTimeMillis());
    }


    /**
     * Unlike the no-argument constructor, this one sets no defaults, so code and message are
     * exactly what the caller passes, including null.
     */
    public ApiResponse(Integer code, String msg) {
        head.put("timestamp",System.currentTimeMillis());
        setCodeAndMsg(code,msg);
    }

    public ApiResponse setSignReturn(String sign) {
        this.setHead("sign", sign);
        return this;
    }

    public Map<String,Object> getBody() {
        return body;
    }

    public Map<String, Object> getHead() {
        return head;
    }

    /**
     * Returns "" both when the key is absent and when its value is null, and otherwise the value's
     * toString.
     */
    public String getHead(String key) {
        return head.get(key)!=null?head.get(key).toString():"";
    }

    public void setHead(String key,Object val) {
        head.put(key, val);
    }

    public void setBody(String key,Object val) {
        body.put(key, val);
    }

    /**
     * Replaces the whole body map with the caller's map rather than merging into it, so later
     * changes the caller makes to that map show up here.
     */
    public void setBody(Map<String,Object> body) {
        this.body=body;
    }

    public void setCodeAndMsg(Integer code,Object msg) {
        this.setHead("code", code);
        this.setHead("message", msg);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        JSONObject head = new JSONObject(this.head);
        JSONObject body = new JSONObject(this.body);
        json.put("head", head);
        json.put("body", body);
        return json.toString();
    }
}
