/*
 * Tests EpaySign signing and verification, the content it builds for signing, its key checks and
 * its IP list, each with freshly generated RSA-2048 keys. PayServicesTest also uses keyPair as its
 * key source.
 */
package com.sylarix.epay.sdk;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class EpaySignTest {

    /** A fresh RSA-2048 pair: {base64 X.509 public key, base64 PKCS#8 private key}. */
    public static String[] keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        return new String[]{Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()),
                Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded())};
    }

    @Test
    public void signedContentVerifiesUntilABodyValueChanges() throws Exception {
        String[] keys = keyPair();
        Map<String, Object> head = new HashMap<>();
        head.put("method", "epay.trade.pay");
        Map<String, Object> body = new HashMap<>();
        body.put("amount", "100.00");

        // Signs with an instance that holds only the private key and verifies with one that holds
        // only the public key. Changing one body value after signing must then break the check.
        String sign = EpaySign.newInstance(null, keys[1], false).requestSign(head, body);
        EpaySign verifier = EpaySign.newInstance(keys[0], null, false);
        assertTrue(verifier.responeSignCheck(verifier.getSignCheckCotent(head, body), sign));
        body.put("amount", "1.00");
        assertFalse(verifier.responeSignCheck(verifier.getSignCheckCotent(head, body), sign));

        // The two-argument newInstance is expected to keep its first keys. After a second call
        // with another pair, the earlier instance must still sign in a way that keys[0] verifies.
        EpaySign singleton = EpaySign.newInstance(keys[0], keys[1]);
        String[] other = keyPair();
        EpaySign.newInstance(other[0], other[1]);
        assertTrue(verifier.responeSignCheck("a=1", singleton.requestSign("a=1")));
    }

    private static Map<String, Object> map(boolean reversed, Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // When reversed is set, pairs are inserted last first. For four values, i=0 gives j=2
            // and i=2 gives j=0, so {a=1, b=2} is built b first, then a.
            int j = reversed ? keyValues.length - 2 - i : i;
            map.put((String) keyValues[j], keyValues[j + 1]);
        }
        return map;
    }

    @Test
    public void signCheckContentIsSortedAndLeavesOutSignAndEmptyValues() throws Exception {
        EpaySign epaySign = EpaySign.newInstance(keyPair()[0], null, false);
        for (boolean reversed : new boolean[]{false, true}) {
            Map<String, Object> head = map(reversed, "method", "m", "sign", "x");
            Map<String, Object> body = map(reversed, "amount", 5, "items",
                    reversed ? Arrays.asList("b", "a") : Arrays.asList("a", "b"), "note", null,
                    "order", map(reversed, "a", "1", "b", "2"));
            // Head and body merge into one sorted string in which sign and the null note drop out.
            // The nested map renders as a=1&b=2 and the list as [a, b], whichever order either was
            // built in.
            assertEquals("amount=5&items=[a, b]&method=m&order=a=1&b=2", epaySign.getSignCheckCotent(head, body));
        }
    }

    @Test
    public void newInstanceAndRequestSignRefuseMissingOrShortKeys() throws Exception {
        String[] keys = keyPair();
        // Empty or shortened keys must be refused when the instance is created, and an instance
        // with no private key must refuse to sign.
        assertThrows(RuntimeException.class, () -> EpaySign.newInstance("", null, false));
        assertThrows(RuntimeException.class, () -> EpaySign.newInstance(null, keys[1].substring(0, 1499), false));
        assertThrows(RuntimeException.class, () -> EpaySign.newInstance(keys[0].substring(0, 299), null, false));
        assertThrows(RuntimeException.class, () -> EpaySign.newInstance(keys[0], null, false).requestSign("a=1"));
    }

    @Test
    public void ipWhiteListPassesAllUntilSetThenOnlyListed() throws Exception {
        EpaySign epaySign = EpaySign.newInstance(keyPair()[0], null, false);
        // With no list set, every address passes; after setIpWhileSet("a,b"), only a and b do.
        assertTrue(epaySign.checkIpWhiteList("c"));
        epaySign.setIpWhileSet("a,b");
        assertTrue(epaySign.checkIpWhiteList("a"));
        assertFalse(epaySign.checkIpWhiteList("c"));
    }
}
