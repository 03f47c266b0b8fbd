/*
 * Abstract base whose three protected fields are filled by EpaySign.init and read when signing and
 * verifying; its abstract methods are package-private.
 */
package com.sylarix.epay.sdk;

import java.util.Map;

public abstract class Sign {

    protected String appPrivateKey;
    protected String epayPublicKey;
    protected String charset;

    abstract String requestSign(String sortedJson);

    abstract String requestSign(Map<String, Object> head, Map<String, Object> body);

    abstract Boolean responeSignCheck(String signCheckCotent, String sign);

    abstract String getSignCheckCotent(Map<String, Object> head, Map<String, Object> body);

}
