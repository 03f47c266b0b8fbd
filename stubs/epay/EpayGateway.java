/*
 * A plain stand-in for the epay payment gateway, which can't be had here. It processes no payment:
 * it verifies each request with the merchant's public key and answers, signed with the gateway's
 * private key, code 0 with the verified request body, or code 1 with the reason it was refused.
 */
package epay;

import com.sun.net.httpserver.HttpServer;
import com.sylarix.epay.PayServices;
import com.sylarix.epay.model.vo.ApiResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

public class EpayGateway {

    private final HttpServer server;

    /** Starts the stand-in on 127.0.0.1 at the given port (0: any free one). */
    public EpayGateway(int port, String merchantPublicKey, String gatewayPrivateKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            PayServices payServices = new PayServices();
            ApiResponse response = new ApiResponse();
            byte[] answer;
            try {
                try {
                    String json = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                    response.setBody(payServices.doResponse(json, merchantPublicKey));
                } catch (Exception e) {
                    response = new ApiResponse(1, e.getMessage());
                }
                answer = payServices.doResponseMsg(response, gatewayPrivateKey).toString().getBytes("UTF-8");
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
