/*
 * Signs and verifies API messages with RSA over a canonical string built from head and body maps.
 * newInstance validates the keys, then either reuses a per-key-pair cached instance or creates a
 * new one, and init stores the keys in the Sign fields. getSignCheckCotent merges head and body
 * into one flat map, converting nested maps and lists to strings recursively through getObjectStr.
 * requestSign signs with the private key using "RSA2", and responeSignCheck verifies with the
 * public key. Each instance also keeps an IP whitelist.
 */
package com.sylarix.epay.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpaySign extends Sign {

    private static final Log logger = LogFactory.getLog(EpaySign.class);

    /**
     * Belongs to the instance, so with the singleton cache every caller using the same key pair
     * shares and adds to the same whitelist.
     */
    private Set<String> ipWhiteSet = new HashSet<String>();

    /**
     * 设置IP白名单
     *
     * @param ipWhileListStr
     */
    public void setIpWhileSet(String ipWhileListStr) {
        // Entries accumulate across calls and are not trimmed, so "a, b" stores "a" and " b". A
        // null argument changes nothing.
        if (ipWhileListStr != null && !ipWhileListStr.contains(",")) {
            ipWhiteSet.add(ipWhileListStr);
        } else if (ipWhileListStr != null && ipWhileListStr.contains(",")) {
            String[] ips = ipWhileListStr.split(",");
            for (String ip : ips) {
                ipWhiteSet.add(ip);
            }
        }
    }

    /**
     * 校验IP是否在白名单中，白名单为空时全部放行
     *
     * @param ip
     * @return
     */
    public Boolean checkIpWhiteList(String ip) {
        // An empty set admits every ip, including null.
        return ipWhiteSet.size() == 0 ? true : ipWhiteSet.contains(ip);
    }

    /**
     * 单例初始化，每对公钥、私钥一个实例
     */
    private static class EpaySignInner {
        /**
         * Holder idiom: the cache map is created only when EpaySignInner is first touched.
         */
        private static final Map<String, EpaySign> epaySigns = new ConcurrentHashMap<String, EpaySign>();
    }

    private EpaySign() {
    }

    /**
     * 初始化公钥、私钥和字符集
     *
     * @param publicKey  验签公钥
     * @param privateKey 客户端私钥
     */
    private void init(String publicKey, String privateKey) {
        appPrivateKey = privateKey;
        epayPublicKey = publicKey;
        // The charset is fixed to UTF-8 no matter what the caller uses.
        charset = "UTF-8";
    }

    public static EpaySign newInstance(String publicKey, String privateKey) {
        return newInstance(publicKey, privateKey, true);
    }

    /**
     * 获取单利或多利实例
     *
     * @param publicKey   公钥
     * @param privateKey  私钥
     * @param isSingleton 是否单利实例
     * @return 单利或多利实例
     */
    public static EpaySign newInstance(String publicKey, String privateKey, Boolean isSingleton) {

        // "".endsWith(x) is true only when x is empty, so each side reads as "null or empty"; the
        // call is rejected only when both keys are missing.
        if ((publicKey == null || "".endsWith(publicKey)) && (privateKey == null || "".endsWith(privateKey))) {
            throw new RuntimeException("公钥和私钥不能同时为空或空字符串");
        }

        // These are character-length checks on the key strings, e.g. a 1200-character private key
        // or a 250-character public key is rejected.
        if (privateKey != null && !"".endsWith(privateKey) && privateKey.length() < 1500) {
            throw new RuntimeException("私钥长度不满足安全要求");
        }

        if (publicKey != null && !"".endsWith(publicKey) && publicKey.length() < 300) {
            throw new RuntimeException("公钥长度不满足安全要求");
        }

        EpaySign epaySign = null;

        if (isSingleton) {
            // The cache key joins both keys with a comma, and a null key becomes the text "null";
            // init runs again on a cached instance, rewriting the same values.
            epaySign = EpaySignInner.epaySigns.computeIfAbsent(publicKey + "," + privateKey, key -> new EpaySign());
        } else {
            epaySign = new EpaySign();
        }

        epaySign.init(publicKey, privateKey);
        return epaySign;
    }

    @Override
    public String requestSign(Map<String, Object> head, Map<String, Object> body) {
        return requestSign(getSignCheckCotent(head, body));
    }

    @Override
    public String requestSign(String str) {

        if (appPrivateKey == null || "".endsWith(appPrivateKey)) {
            throw new RuntimeException("签名私钥不能为空或空字符串");
        }

        try {
            // Signing errors are logged and null is returned instead of an exception, so callers
            // receive a null signature.
            return EpaySignature.rsaSign(str, appPrivateKey, charset, "RSA2");
        } catch (Exception e) {
            logger.error("使用私钥签名发生异常", e);

        }
        return null;
    }

    @Override
    public Boolean responeSignCheck(String str, String sign) {

        if (epayPublicKey == null || "".endsWith(epayPublicKey)) {
            throw new RuntimeException("验签公钥不能为空或空字符串");
        }

        try {
            return EpaySignature.rsa256CheckContent(str, sign, epayPublicKey, charset);
        } catch (Exception e) {
            logger.error("使用公钥验签发生异常", e);
            return false;
        }
    }

    @Override
    public String getSignCheckCotent(Map<String, Object> head, Map<String, Object> body) {

        // Head and body share one flat namespace, so a body key overwrites a head key with the
        // same name.
        Map<String, String> param = new HashMap<>();
        for (Map.Entry<String, Object> entry : head.entrySet()) {
            String valStr = getObjectStr(entry.getValue());
            param.put(entry.getKey(), valStr);
        }
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            String valStr = getObjectStr(entry.getValue());
            param.put(entry.getKey(), valStr);
        }

        String content = EpaySignature.getSignCheckContentV2(param);

        logger.info("服务器拼接签名字符串：" + content);
        return content;
    }

    /**
     * Recursive text form of a value: a map becomes its own canonical string, a list becomes its
     * sorted element strings in List.toString form (["b","a"] gives "[a, b]"), null gives "", and
     * anything else uses its toString.
     */
    private String getObjectStr(Object val) {
        String valStr = "";

        // Detection goes by class name, so any class whose name contains "Map" or "JSONObject"
        // takes this branch and is cast to Map.
        if (isLinkedHashMap(val)) {
            Map<String, String> innerParams = new HashMap<>();
            Map<String, Object> innerMaps = (Map<String, Object>) val;
            for (Map.Entry<String, Object> innerEntry : innerMaps.entrySet()) {
                innerParams.put(innerEntry.getKey(), getObjectStr(innerEntry.getValue()));
            }
            valStr = EpaySignature.getSignCheckContentV2(innerParams);
        } else if (isArrayList(val)) {
            List list = (List) val;
            List<String> innerList = new ArrayList<>();
            for (Object obj : list) {
                innerList.add(getObjectStr(obj));
            }
            // Sorting makes element order irrelevant to the signature, so two lists with the same
            // elements in any order sign alike.
            Collections.sort(innerList);
            valStr = innerList.toString();
        } else {
            if (val != null) {
                valStr = val + "";
            }
        }

        return valStr;
    }

    private boolean isLinkedHashMap(Object val) {
        if (null != val && (val.getClass().getName().contains("Map") || val.getClass().getName().contains("JSONObject"))) {
            return true;
        }
        return false;
    }

    private boolean isArrayList(Object val) {
        if (null != val && (val.getClass().getName().contains("List") || val.getClass().getName().contains("Array"))) {
            return true;
        }
        return false;
    }

}
