package com.sylarix.epay.sdk.util;

import java.util.HashMap;

/**
 * 请求参数集合
 */
public class EpayHashMap extends HashMap<String, String> {
}
