/*
 * Signs outgoing API messages with a merchant private key and checks signed replies with a
 * platform public key. Each doBusiness overload first builds the canonical content string from the
 * request head and body through a private-key-only EpaySign and stores the signature on the
 * request. It then posts the request JSON and passes the reply text to doResponse. doResponse
 * rebuilds the content from the reply's head and body and compares it against head "sign".
 * doResponseMsg applies the same signing step to an ApiResponse that this side sends back.
 */
package com.sylarix.epay;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.epay.model.vo.ApiRequest;
import com.sylarix.epay.model.vo.ApiResponse;
import com.sylarix.epay.sdk.EpaySign;
import com.sylarix.epay.sdk.util.HttpClientUtil;

import java.util.Map;

public class PayServices {
    
    
    public Map<String, Object> doBusiness(ApiRequest apiRequest, String url, String privateKey,String epayPublicKey) throws Exception {
        // A fresh, non-cached instance holding only the private key; a null public key passes
        // newInstance's check because the private key is present.
        EpaySign epaySignClient = EpaySign.newInstance(null, privateKey, false);
        
        // Signing must follow every change to head and body, since the signature covers their
        // combined content.
        String content = epaySignClient.getSignCheckCotent(apiRequest.getHead(), apiRequest.getBody());
        apiRequest.setSignReturn(epaySignClient.requestSign(content));

        String jsonStr = apiRequest.toString();
        String response = HttpClientUtil.post(url, jsonStr);
        return this.doResponse(response,epayPublicKey);
    }

    public Map<String, Object> doResponse(String response,String epayPublicKey) throws Exception {
        // A reply without a "head" object leaves resHead null, and the next lines then fail with a
        // NullPointerException.
        JSONObject jsonObject = JSONObject.parseObject(response);
        Map<String, Object> resHead = (Map) jsonObject.get("head");
        Map<String, Object> resBody = (Map) jsonObject.get("body");
        String responseSign = (String) resHead.get("sign");

        System.out.println("responseSign is:" + responseSign);
        // Verification needs only the public key, so this instance is built with a null private
        // key.
        EpaySign epaySignServer = EpaySign.newInstance(epayPublicKey, null, false);
        // responeSignCheck turns exceptions into false, so a malformed signature ends in the
        // Exception below rather than a library error.
        boolean isOK = epaySignServer.responeSignCheck(epaySignServer.getSignCheckCotent(resHead, resBody), responseSign);
        System.out.println("out is:" + isOK);
        if (!isOK) {
            throw new Exception("验签失败");
        }
        return resBody;
    }


    /**
     * 响应报文签名
     */
    public ApiResponse doResponseMsg(ApiResponse apiResponse,String privateKey)throws Exception{
        Map<String, Object> resHead = apiResponse.getHead();
        Map<String, Object> resBody = apiResponse.getBody();
        EpaySign epaySignClient = EpaySign.newInstance(null, privateKey, false);
        String content = epaySignClient.getSignCheckCotent(resHead, resBody);
        // ApiResponse.setSignReturn puts the signature under head "sign" after the content was
        // computed, so the signature does not cover itself.
        apiResponse.setSignReturn(epaySignClient.requestSign(content));
        return apiResponse;
    }


    /**
     * Same flow as the first doBusiness, except the socket and connect timeouts are handed to
     * HttpClientUtil.post.
     */
    public Map<String, Object> doBusiness(ApiRequest apiRequest, String url, String privateKey,String epayPublicKey,Integer SocketTime,Integer ConnectTime) throws Exception {
        EpaySign epaySignClient = EpaySign.newInstance(null, privateKey, false);

        String content = epaySignClient.getSignCheckCotent(apiRequest.getHead(), apiRequest.getBody());
        apiRequest.setSignReturn(epaySignClient.requestSign(content));

        String jsonStr = apiRequest.toString();
        String response = HttpClientUtil.post(url, jsonStr,SocketTime,ConnectTime);
        return this.doResponse(response,epayPublicKey);
    }

}
