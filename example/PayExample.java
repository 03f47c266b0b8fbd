/*
 * Runs one pay call end to end on the local machine. It creates a merchant RSA key pair and a
 * gateway RSA key pair, and starts EpayGateway on a free port. It then passes the merchant's
 * private key and the gateway's public key to doBusiness, which signs the request and checks the
 * signed answer.
 */
import com.sylarix.epay.PayServices;
import com.sylarix.epay.model.vo.ApiRequest;
import epay.EpayGateway;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

/** Sends one signed request to the gateway stand-in (stubs/epay/EpayGateway.java) and prints the verified answer's body. */
public class PayExample {

    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair merchant = generator.generateKeyPair();
        KeyPair gateway = generator.generateKeyPair();
        Base64.Encoder base64 = Base64.getEncoder();

        // Port 0 lets the system pick a free port. The gateway gets the merchant's public key to
        // check requests and its own private key to sign answers.
        EpayGateway server = new EpayGateway(0, base64.encodeToString(merchant.getPublic().getEncoded()),
                base64.encodeToString(gateway.getPrivate().getEncoded()));
        try {
            ApiRequest request = new ApiRequest();
            request.getHead().put("method", "epay.trade.pay");
            request.getBody().put("orderNo", "20261211000001");
            request.getBody().put("amount", "100.00");
            Map<String, Object> body = new PayServices().doBusiness(request, server.url(),
                    base64.encodeToString(merchant.getPrivate().getEncoded()),
                    base64.encodeToString(gateway.getPublic().getEncoded()));
            System.out.println("body: " + body);
        } finally {
            server.stop();
        }
    }
}
