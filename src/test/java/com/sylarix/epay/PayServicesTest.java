/*
 * Tests PayServices against one EpayGateway shared by the whole class on a free local port, using
 * fresh key pairs. Each keyPair array is {public, private}, so the gateway gets the merchant's
 * public key and its own private key. doBusiness gets the merchant's private key and the gateway's
 * public key.
 */
package com.sylarix.epay;

import com.sylarix.epay.model.vo.ApiRequest;
import com.sylarix.epay.model.vo.ApiResponse;
import com.sylarix.epay.sdk.EpaySignTest;
import epay.EpayGateway;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.Map;

import static org.junit.Assert.*;

public class PayServicesTest {

    private static String[] merchant;
    private static String[] gateway;
    private static EpayGateway server;

    @BeforeClass
    public static void startGateway() throws Exception {
        merchant = EpaySignTest.keyPair();
        gateway = EpaySignTest.keyPair();
        server = new EpayGateway(0, merchant[0], gateway[1]);
    }

    @AfterClass
    public static void stopGateway() {
        server.stop();
    }

    /**
     * Builds a new request on each call, so a test can compare the result against a copy that
     * doBusiness never touched.
     */
    private static ApiRequest request() {
        ApiRequest request = new ApiRequest();
        request.getHead().put("method", "epay.trade.pay");
        request.getBody().put("orderNo", "20261211000001");
        request.getBody().put("amount", "100.00");
        return request;
    }

    @Test
    public void doBusinessReturnsTheBodyTheGatewayVerified() throws Exception {
        Map<String, Object> body = new PayServices().doBusiness(request(), server.url(), merchant[1], gateway[0]);
        assertEquals(request().getBody(), body);
    }

    @Test
    public void doBusinessRefusesAnAnswerNotSignedByTheGateway() {
        // Passing the merchant's public key where the gateway's is expected makes the check of the
        // answer's signature fail.
        Exception e = assertThrows(Exception.class,
                () -> new PayServices().doBusiness(request(), server.url(), merchant[1], merchant[0]));
        assertEquals("验签失败", e.getMessage());
    }

    @Test(timeout = 10000)
    public void doBusinessWithTimeoutsGivesUpOnAGatewayThatNeverAnswers() throws Exception {
        // The socket is bound but never accepts, so a connection can wait in its backlog of one
        // while no answer comes. The 300 ms timeouts must end the call with a
        // SocketTimeoutException well before the 10 s test limit.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            assertThrows(SocketTimeoutException.class,
                    () -> new PayServices().doBusiness(request(), url, merchant[1], gateway[0], 300, 300));
        }
    }

    @Test
    public void doResponseReturnsTheBodySignedByDoResponseMsgUntilItChanges() throws Exception {
        ApiResponse response = new ApiResponse();
        response.setBody("orderNo", "20261211000001");
        String json = new PayServices().doResponseMsg(response, gateway[1]).toString();
        assertEquals(response.getBody(), new PayServices().doResponse(json, gateway[0]));

        response.setBody("orderNo", "20261211000002");
        // After the body changes, the JSON of the same response object must fail verification with
        // the same message as an answer signed by the wrong key.
        Exception e = assertThrows(Exception.class, () -> new PayServices().doResponse(response.toString(), gateway[0]));
        assertEquals("验签失败", e.getMessage());
    }
}
