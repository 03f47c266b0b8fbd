/*
 * Holds a request as two mutable maps, head and body, which callers fill through the getters, and
 * renders them as one JSON object with head and body keys.
 */
package com.sylarix.epay.model.vo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>标准API请求实体</p>
 *
 */
public class ApiRequest {

    private Map<String, Object> head = new HashMap<String, Object>();
    private Map<String, Object> body = new HashMap<String, Object>();

    /**
     * Stores the signature under the head key sign and returns this request, so calls can be
     * chained.
     */
    public ApiRequest setSignReturn(String sign) {
        head.put("sign", sign);
        return this;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public Map<String, Object> getHead() {
        return head;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("head", new JSONObject(this.head));
        json.put("body", new JSONObject(this.body));
        return json.toString();
    }
}
