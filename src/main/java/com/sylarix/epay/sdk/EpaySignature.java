/*
 * Builds the text that gets signed and signs or verifies it with SHA256withRSA, reading each key
 * as a base64 string: PKCS#8 for the private key and X.509 for the public key. Both sides must
 * build the same content string from the same parameters, or a valid signature will not verify.
 */
package com.sylarix.epay.sdk;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * RSA2(SHA256withRSA)签名、验签及待签名内容拼接
 */
public class EpaySignature {

    private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256withRSA";

    /**
     * 按key排序拼接待签名内容，不含sign和空值
     */
    public static String getSignCheckContentV2(Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        // Copying into a TreeMap sorts the keys in natural string order, so the insertion order of
        // params does not matter; for example {b=2, sign=x, c=, a=1} gives a=1&b=2.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue();
            if ("sign".equals(entry.getKey()) || value == null || value.isEmpty()) {
                continue;
            }
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(value);
        }
        return content.toString();
    }

    /**
     * 私钥签名
     */
    public static String rsaSign(String content, String privateKey, String charset, String signType) throws Exception {
        PrivateKey priKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
        Signature signature = Signature.getInstance(SIGN_SHA256RSA_ALGORITHMS);
        signature.initSign(priKey);
        // The charset decides which bytes are signed, so the verifying side must pass the same
        // one.
        signature.update(content.getBytes(charset));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * 公钥验签
     */
    public static boolean rsa256CheckContent(String content, String sign, String publicKey, String charset) throws Exception {
        PublicKey pubKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        Signature signature = Signature.getInstance(SIGN_SHA256RSA_ALGORITHMS);
        signature.initVerify(pubKey);
        signature.update(content.getBytes(charset));
        // A mismatched signature returns false, while malformed base64 in sign or publicKey throws
        // instead.
        return signature.verify(Base64.getDecoder().decode(sign));
    }
}
